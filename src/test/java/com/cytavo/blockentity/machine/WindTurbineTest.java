/*
 * Checks the wind turbine and the shared wind state it reads, on one running test server. The
 * first test ticks the server with a listening player and checks the wind angle's step, the wind
 * payload sent to the player and that a frozen tick rate holds the wind and sends nothing. The
 * other tests stand turbines on arc welders with turbine() and pin the wind at full power. They
 * then check output, obstruction by full or partial walls, dry blades, lubricant wear and, through
 * placed(), the spacing rule for new turbines.
 */
package com.cytavo.blockentity.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.packet.CursedWindPayload;
import com.cytavo.saveddata.CursedWindData;
import com.hbm.blockentity.processing.ArcWelderBlockEntity;
import com.hbm.blocks.ModBlocks;
import com.hbm.packet.PacketWire;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class WindTurbineTest {
	@Test
	void windAdvancesAndReachesPlayers() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		ServerPlayer player = new ServerPlayer(level, "wind_listener");
		player.setPos(20000, 100, 0);
		// Size of the shared packet log before the player joins, so the join payload falls in the
		// counted range and two payloads are expected.
		int sent = PacketWire.sent().size();
		level.addFreshEntity(player);
		CursedWindData wind = CursedWindData.get(server);
		double before = wind.angle;
		server.tickServer(() -> true);
		// lastAngle is the angle before the tick, shifted with it by a whole turn when it wraps
		assertEquals(0, Math.IEEEremainder(wind.lastAngle - before, 360), 1e-9);
		// The angle moves by at most 0.05 degrees in one tick; 1e-9 allows for rounding.
		assertEquals(wind.lastAngle, wind.angle, 0.05 + 1e-9);
		// one payload on joining, one for the tick
		List<CursedWindPayload> mine = TestServer.sentTo(player, CursedWindPayload.class, sent);
		assertEquals(2, mine.size());
		ByteBuf buf = Unpooled.buffer();
		// The fields are read back in the order toBytes writes them, as doubles written and read
		// exactly, so plain equality holds.
		mine.getLast().toBytes(buf);
		assertEquals(wind.power, buf.readDouble());
		assertEquals(wind.angle, buf.readDouble());
		assertEquals(wind.lastAngle, buf.readDouble());

		// a frozen game holds the wind and sends nothing
		server.tickRateManager().setFrozen(true);
		// Unfreezing in finally keeps a failed assertion from leaving the shared server frozen for
		// the tests after it.
		try {
			sent = PacketWire.sent().size();
			double angle = wind.angle;
			server.tickServer(() -> true);
			assertEquals(angle, wind.angle);
			assertEquals(0, TestServer.sentTo(player, CursedWindPayload.class, sent).size());
		} finally {
			server.tickRateManager().setFrozen(false);
		}
		player.discard();
	}

	@Test
	void lubedClearTurbineFeedsBelowAndObstructedDoesNot() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		BlockPos clear = new BlockPos(20100, 100, 0), walled = new BlockPos(20100, 100, 2000);
		WindTurbineBlockEntity open = turbine(level, clear), closed = turbine(level, walled);
		// Stone on the 16 border columns of the 5x5 square round the turbine, from 4 to 7 above
		// it: 64 blocks closing every side.
		for (int dx = -2; dx <= 2; dx++)
			for (int dz = -2; dz <= 2; dz++)
				if (Math.abs(dx) == 2 || Math.abs(dz) == 2)
					for (int dy = 4; dy <= 7; dy++)
						level.setBlock(walled.offset(dx, dy, dz), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
		CursedWindData wind = CursedWindData.get(server);
		for (int i = 0; i < 200; i++) {
			// Set before each of the 200 ticks so every tick sees full wind whatever the wind's
			// own update does; the lubricant is refilled too, so only the wind decides output.
			wind.power = CursedWindData.MAX_POWER;
			open.lube.setFill(WindTurbineMath.LUBE_CAPACITY);
			server.tickServer(() -> true);
		}
		// full wind and full lubricant: 250 × 3 per tick
		assertFalse(open.obstructed);
		// generated is the last tick's output, not a sum: after 200 ticks it is still 750.
		assertEquals(750, open.generated);
		assertTrue(((ArcWelderBlockEntity) level.getBlockEntity(clear.below())).getPower() > 0);
		assertTrue(closed.obstructed);
		assertEquals(0, closed.generated);
		assertEquals(0, ((ArcWelderBlockEntity) level.getBlockEntity(walled.below())).getPower());
	}

	@Test
	void oneClearRayDryBladesAndCrowdedSitesFollowTheirRules() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		BlockPos halfWalled = new BlockPos(20100, 100, 4000), dry = new BlockPos(20100, 100, 6000);
		WindTurbineBlockEntity open = turbine(level, halfWalled), unlubed = turbine(level, dry);
		unlubed.lube.setFill(0);
		// wind from angle 0: the rays run towards -x, 10 degrees either side; only the +z one meets the wall
		for (int dx = -31; dx <= -29; dx++)
			for (int dz = 2; dz <= 9; dz++)
				for (int dy = 5; dy <= 10; dy++)
					level.setBlock(halfWalled.offset(dx, dy, dz), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
		CursedWindData wind = CursedWindData.get(server);
		for (int i = 0; i < 150; i++) {
			wind.power = CursedWindData.MAX_POWER;
			wind.angle = 0;
			server.tickServer(() -> true);
		}
		assertFalse(open.obstructed);
		// dry blades run at 5%; running wears the lubricant down by one every 61 ticks
		assertEquals(37, unlubed.generated);
		// 150 ticks hold at most two whole 61-tick spans, so the fill ends one or two below
		// capacity.
		assertTrue(open.lube.getFill() < WindTurbineMath.LUBE_CAPACITY && open.lube.getFill() >= WindTurbineMath.LUBE_CAPACITY - 2);

		// a turbine can't be placed within a chunk of another
		ServerPlayer builder = new ServerPlayer(level, "turbine_builder");
		level.addFreshEntity(builder);
		// Ground one block below the turbine's level, so a new turbine would stand at y 100; 20
		// blocks off is refused and 64 blocks off is accepted.
		assertFalse(placed(level, builder, halfWalled.offset(20, -1, 0)));
		assertTrue(placed(level, builder, halfWalled.offset(64, -1, 0)));
		builder.discard();
	}

	private static boolean placed(ServerLevel level, ServerPlayer player, BlockPos ground) {
		level.setBlock(ground, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
		player.setPos(ground.getX() + 0.5, ground.getY() + 1, ground.getZ() + 3.5);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CursedBlocks.WIND_TURBINE_MEDIUM.get()));
		// Uses the held item on the top face of the ground block, so the item's own checks decide
		// whether a turbine appears on the block above.
		player.getMainHandItem().getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
				new BlockHitResult(Vec3.atCenterOf(ground).add(0, 0.5, 0), Direction.UP, ground, false)));
		return level.getBlockEntity(ground.above()) instanceof WindTurbineBlockEntity;
	}

	private static WindTurbineBlockEntity turbine(ServerLevel level, BlockPos pos) {
		level.setBlock(pos.below(), ModBlocks.MACHINE_ARC_WELDER.get().defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(pos, CursedBlocks.WIND_TURBINE_MEDIUM.get().defaultBlockState(), Block.UPDATE_ALL);
		WindTurbineBlockEntity turbine = (WindTurbineBlockEntity) level.getBlockEntity(pos);
		turbine.lube.setFill(WindTurbineMath.LUBE_CAPACITY);
		return turbine;
	}
}

/*
 * Tests meteors on the shared server. A meteor diverter is placed by a player's item use. While
 * its countdown runs, a meteor above falls on; once its saved activation time is reached, a meteor
 * within its cover is removed and a single one appears outside it at about the same height. The
 * crater tests lay a stone slab, drop a meteor a few blocks above it and tick until the meteor is
 * gone. They then look for lava, a tektite lining and an impact payload, or, for a safe meteor,
 * for untouched stone and no payload.
 */
package com.cytavo.blockentity.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.MeteorDiverterBlock;
import com.cytavo.packet.MeteorImpactPayload;
import com.hbm.blocks.ModBlocks;
import com.hbm.entity.projectile.MeteorEntity;
import com.hbm.packet.PacketWire;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class MeteorTest {
	@Test
	void anActiveDiverterSendsMeteorsElsewhere() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		BlockPos ground = new BlockPos(27000, 99, 0);
		ServerPlayer player = TestServer.player("diverter_placer", ground.getX() + 0.5, ground.getY() + 1, ground.getZ() + 2.5);
		MeteorDiverterBlockEntity diverter = place(level, ground, player);
		assertEquals("diverter_placer", diverter.placerName());
		// Just placed, the diverter is still counting down and not active.
		assertFalse(diverter.active(level));
		// Loads a 21 by 21 square of chunks around the diverter before any meteor is spawned.
		TestServer.loadAround(ground, 10);
		// still counting down: a meteor overhead falls on
		MeteorEntity early = meteor(level, ground.getX() + 20, 200, ground.getZ() + 20);
		server.tickServer(() -> true);
		assertFalse(early.isRemoved());
		early.discard();
		// a diverter saved by its placer long ago: its countdown has run out
		CompoundTag saved = new CompoundTag();
		saved.putString("placer", "diverter_placer");
		// An activation time equal to the current game time counts as already reached, so loading
		// this tag makes the diverter active.
		saved.putLong("activation", level.getGameTime());
		diverter.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), saved));

		MeteorEntity meteor = meteor(level, ground.getX() + 20, 200, ground.getZ() + 20);
		server.tickServer(() -> true);
		assertTrue(meteor.isRemoved());
		// The box reaches 300 blocks around, and only meteors not yet removed are counted, so the
		// one that was diverted is left out.
		List<MeteorEntity> moved = level.getEntitiesOfClass(MeteorEntity.class, new AABB(ground).inflate(300), e -> !e.isRemoved());
		assertEquals(1, moved.size());
		assertFalse(MeteorDiverters.protects(level, moved.getFirst().getX(), moved.getFirst().getZ()));
		// The moved meteor must stay within 3 blocks of its starting height of 200.
		assertEquals(200, moved.getFirst().getY(), 3);
		// An active diverter shows LIT on its block.
		assertTrue(level.getBlockState(ground.above()).getValue(MeteorDiverterBlock.LIT));
		moved.getFirst().discard();
		// a broken diverter protects nothing any more
		level.removeBlock(ground.above(), false);
		assertFalse(MeteorDiverters.protects(level, ground.getX() + 20, ground.getZ() + 20));
		player.discard();
	}

	@Test
	void anUnsafeMeteorCarvesALavaFlooredCrater() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		BlockPos site = new BlockPos(27500, 99, 8);
		TestServer.loadAround(site, 2);
		// A 41 by 41 block of stone from y 85 up to the site gives the crater solid ground;
		// UPDATE_CLIENTS skips neighbour updates while filling.
		for (int dx = -20; dx <= 20; dx++)
			for (int dz = -20; dz <= 20; dz++)
				for (int y = 85; y <= site.getY(); y++)
					level.setBlock(new BlockPos(site.getX() + dx, y, site.getZ() + dz), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
		// The watcher stands 40 blocks away along x and must still receive the impact payload.
		ServerPlayer watcher = TestServer.player("crater_watcher", site.getX() + 40, site.getY() + 1, site.getZ());
		int sent = PacketWire.sent().size();
		MeteorEntity meteor = meteor(level, site.getX() + 0.5, site.getY() + 3, site.getZ() + 0.5);
		// Ticks at most 20 times and stops as soon as the meteor is removed.
		for (int i = 0; i < 20 && !meteor.isRemoved(); i++) server.tickServer(() -> true);
		assertTrue(meteor.isRemoved());
		assertFalse(TestServer.sentTo(watcher, MeteorImpactPayload.class, sent).isEmpty());
		// the centre is dug 7 or 8 deep, lava below 2.4 above the bottom; 4 out, the floor is lined with tektite
		assertTrue(level.getBlockState(site.below(6)).is(Blocks.LAVA));
		BlockPos.MutableBlockPos floor = site.offset(4, 6, 0).mutable();
		// Steps down from 6 above a point 4 out, past air, fire and lava, to the first solid
		// block, which is the crater floor.
		while (level.getBlockState(floor).isAir() || level.getBlockState(floor).is(Blocks.FIRE) || level.getBlockState(floor).is(Blocks.LAVA))
			floor.move(Direction.DOWN);
		BlockState lining = level.getBlockState(floor);
		assertTrue(floor.getY() < site.getY() - 2 && (lining.is(ModBlocks.TEKTITE.get()) || lining.is(ModBlocks.ORE_TEKTITE_OSMIRIDIUM.get())), lining + " at " + floor);
		// Sixteen blocks out along x the stone is still in place.
		assertTrue(level.getBlockState(site.offset(16, 0, 0)).is(Blocks.STONE));
		watcher.discard();
	}

	@Test
	void aMeteorMovingAlongXCratersAheadAlongX() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		BlockPos site = new BlockPos(28100, 99, 8);
		TestServer.loadAround(site, 3);
		for (int dx = -20; dx <= 30; dx++)
			for (int dz = -16; dz <= 16; dz++)
				for (int y = 85; y <= site.getY(); y++)
					level.setBlock(new BlockPos(site.getX() + dx, y, site.getZ() + dz), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
		MeteorEntity meteor = meteor(level, site.getX() + 0.5, site.getY() + 3, site.getZ() + 0.5);
		// Replaces the straight-down motion meteor() gives with 2 along x per tick.
		meteor.setDeltaMovement(2, -1, 0);
		for (int i = 0; i < 20 && !meteor.isRemoved(); i++) server.tickServer(() -> true);
		assertTrue(meteor.isRemoved());
		// it lands still moving 2 along X, so the crater's lava-filled centre lies 8 further on
		assertTrue(level.getBlockState(BlockPos.containing(meteor.getX() + 8, site.getY() - 6, meteor.getZ())).is(Blocks.LAVA));
	}

	@Test
	void aSafeMeteorLeavesNoCrater() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		BlockPos site = new BlockPos(27800, 99, 8);
		TestServer.loadAround(site, 2);
		for (int dx = -3; dx <= 3; dx++)
			for (int dz = -3; dz <= 3; dz++)
				for (int y = 90; y <= site.getY(); y++)
					level.setBlock(new BlockPos(site.getX() + dx, y, site.getZ() + dz), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
		int sent = PacketWire.sent().size();
		MeteorEntity meteor = meteor(level, site.getX() + 0.5, site.getY() + 3, site.getZ() + 0.5);
		// A meteor marked safe must land without a crater or an impact payload.
		meteor.safe = true;
		for (int i = 0; i < 20 && !meteor.isRemoved(); i++) server.tickServer(() -> true);
		assertTrue(meteor.isRemoved());
		// Every payload since the index is checked, whatever its target, because no player is
		// spawned in this test.
		assertTrue(PacketWire.sent().subList(sent, PacketWire.sent().size()).stream().noneMatch(s -> s.payload() instanceof MeteorImpactPayload));
		assertTrue(level.getBlockState(site.below(6)).is(Blocks.STONE));
	}

	static MeteorDiverterBlockEntity place(ServerLevel level, BlockPos ground, ServerPlayer player) {
		// The stone gives the item a solid block to be used on; the diverter ends up in the block
		// above it.
		level.setBlock(ground, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CursedBlocks.METEOR_DIVERTER.get()));
		player.getItemInHand(InteractionHand.MAIN_HAND).getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
				new BlockHitResult(Vec3.atCenterOf(ground).add(0, 0.5, 0), Direction.UP, ground, false)));
		return (MeteorDiverterBlockEntity) level.getBlockEntity(ground.above());
	}

	static MeteorEntity meteor(ServerLevel level, double x, double y, double z) {
		MeteorEntity meteor = new MeteorEntity(level);
		// snapTo sets the position with zero rotation, and the starting motion is one block down
		// per tick.
		meteor.snapTo(x, y, z, 0, 0);
		meteor.setDeltaMovement(0, -1, 0);
		level.addFreshEntity(meteor);
		return meteor;
	}
}

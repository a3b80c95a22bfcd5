/*
 * Exercises RBMK additions in a live server level: a console scram that latches automatic control
 * rods until they are acknowledged singly or as a joined family, range checks on auto-rod curve
 * settings from direct calls, pasted tags and menu packets, the realer-sim rod's split of its flux
 * into rays, and the lid jump and meltdown of a damaged enclosed column. The helpers place a block
 * and check its block entity's type, spawn a player that PacketWire acts as, and press a block
 * with an empty hand. Payloads carry the id of the menu the player has open, so each test opens
 * that menu before sending.
 */
package com.cytavo.blockentity.machine.rbmk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.inventory.container.CursedRBMKAutoMenu;
import com.cytavo.packet.CursedRBMKAcknowledgePayload;
import com.cytavo.packet.CursedRBMKScramPayload;
import com.cytavo.packet.RBMKJetPayload;
import com.cytavo.packet.RBMKJumpPayload;
import com.hbm.blockentity.machine.ControlCurve;
import com.hbm.blockentity.machine.rbmk.RBMKBaseBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKControlAutoBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKRodBlockEntity;
import com.hbm.blocks.ModBlocks;
import com.hbm.inventory.container.RBMKConsoleMenu;
import com.hbm.items.ModItems;
import com.hbm.packet.PacketWire;
import com.hbm.packet.layout.RBMKAutoCurveLayout;
import com.hbm.packet.layout.RBMKAutoFunctionLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class RBMKAdditionsTest {
	private static final MinecraftServer SERVER = TestServer.get();
	/**
	 * All tests share one overworld, and each works at its own distant x so that their blocks stay
	 * apart.
	 */
	private static final ServerLevel LEVEL = SERVER.overworld();

	/**
	 * Sets the block with full updates so that its block entity exists, then fails unless that
	 * entity has the given type. Passing Object.class only checks that an entity exists, because
	 * assertInstanceOf fails on null.
	 */
	private static <T> T place(BlockPos pos, Block block, Class<T> type) {
		LEVEL.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
		return assertInstanceOf(type, LEVEL.getBlockEntity(pos));
	}

	private static ServerPlayer player(String name, BlockPos pos) {
		// Stands the player one block above the centre of pos and makes it PacketWire's client
		// player, which the later sendToServer calls act as.
		ServerPlayer player = TestServer.player(name, pos.getX() + .5, pos.getY() + 1, pos.getZ() + .5);
		PacketWire.clientPlayer = player;
		return player;
	}

	private static void use(ServerPlayer player, BlockPos pos) {
		// An empty-hand press on the centre of the top face; menus opened this way are read back
		// from player.containerMenu.
		LEVEL.getBlockState(pos).useWithoutItem(LEVEL, player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
	}

	@Test
	void consoleScramLatchesTheAutoRodsUntilAcknowledged() {
		BlockPos console = new BlockPos(104_000, 100, 0);
		place(console, ModBlocks.RBMK_CONSOLE.get(), Object.class);
		// Three joined columns and one apart, in the console's 15x15 layer.
		RBMKControlAutoBlockEntity first = place(console.offset(2, 0, 0), ModBlocks.RBMK_CONTROL_AUTO.get(), RBMKControlAutoBlockEntity.class);
		RBMKControlAutoBlockEntity second = place(console.offset(3, 0, 0), ModBlocks.RBMK_CONTROL_AUTO.get(), RBMKControlAutoBlockEntity.class);
		RBMKControlAutoBlockEntity third = place(console.offset(4, 0, 0), ModBlocks.RBMK_CONTROL_AUTO.get(), RBMKControlAutoBlockEntity.class);
		RBMKControlAutoBlockEntity apart = place(console.offset(-3, 0, 3), ModBlocks.RBMK_CONTROL_AUTO.get(), RBMKControlAutoBlockEntity.class);
		// At x+9 this column lies beyond the console's layer, so the scram must leave it
		// unlatched.
		RBMKControlAutoBlockEntity outside = place(console.offset(9, 0, 0), ModBlocks.RBMK_CONTROL_AUTO.get(), RBMKControlAutoBlockEntity.class);
		ServerPlayer operator = player("hb_rbmk_operator", console);
		use(operator, console);
		RBMKConsoleMenu menu = assertInstanceOf(RBMKConsoleMenu.class, operator.containerMenu);
		// The scram payload carries the console menu's container id, so the console has to be
		// opened first.
		PacketWire.sendToServer(new CursedRBMKScramPayload(menu.containerId));
		for (CursedRBMKAutoControl column : new CursedRBMKAutoControl[] { first, second, third, apart })
			assertTrue(column.cursed$scrammed());
		assertFalse(((CursedRBMKAutoControl) outside).cursed$scrammed());

		// A latched rod is driven in even with its curve asking for 100%.
		LEVEL.setBlock(first.getBlockPos().above(), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
		// Arguments run levelLower, levelUpper, heatLower, heatUpper, as the next test shows. With
		// both levels at 100 the curve is flat, so the result can't depend on the column's heat.
		first.setCurve(100, 100, 0, 1000);
		// Starting target at 1 makes a drop to 0 proof that this single tick drove the rod in.
		first.target = 1;
		first.tickServer();
		assertEquals(0, first.target);

		// Acknowledged alone, the column comes free; its neighbours stay latched until acknowledged as a family.
		use(operator, first.getBlockPos());
		CursedRBMKAutoMenu auto = assertInstanceOf(CursedRBMKAutoMenu.class, operator.containerMenu);
		// With false, only the column whose menu is open, first, is acknowledged.
		PacketWire.sendToServer(new CursedRBMKAcknowledgePayload(auto.containerId, false));
		assertFalse(((CursedRBMKAutoControl) first).cursed$scrammed());
		assertTrue(((CursedRBMKAutoControl) second).cursed$scrammed());
		// With true, the columns joined to first are freed too; apart does not touch them and
		// keeps its latch.
		PacketWire.sendToServer(new CursedRBMKAcknowledgePayload(auto.containerId, true));
		assertFalse(((CursedRBMKAutoControl) second).cursed$scrammed());
		assertFalse(((CursedRBMKAutoControl) third).cursed$scrammed());
		assertTrue(((CursedRBMKAutoControl) apart).cursed$scrammed());
		// Once the latch is gone, the same powered column and flat curve bring target back to 1.
		first.tickServer();
		assertEquals(1, first.target);
		// Removes the player so it does not stay in the shared level.
		operator.discard();
	}

	@Test
	void autoRodParametersAreCheckedBeforeTheyApply() {
		RBMKControlAutoBlockEntity column = place(new BlockPos(104_100, 100, 0), ModBlocks.RBMK_CONTROL_AUTO.get(), RBMKControlAutoBlockEntity.class);
		// Levels 10 and 90 with heats rising from 100 to 800 are accepted and stored.
		column.setCurve(10, 90, 100, 800);
		assertEquals(10, column.levelLower);
		assertEquals(800, column.heatUpper);
		// Reversed heats, levels past 100 and unknown curves leave everything as it was.
		column.setCurve(10, 90, 800, 100);
		column.setCurve(10, 120, 100, 800);
		// Each rejected call had some valid fields, and these values show that neither call stored
		// any of them.
		assertEquals(800, column.heatUpper);
		assertEquals(90, column.levelUpper);
		CompoundTag pasted = new CompoundTag();
		// VALUES.length is one past the last curve ordinal, so the pasted function is unknown and
		// the column stays on LINEAR.
		pasted.putInt("function", ControlCurve.VALUES.length);
		column.pasteSettings(pasted, 0, LEVEL, null, column.getBlockPos());
		assertEquals(ControlCurve.LINEAR, column.function);
		// A pasted curve keeps the keys it lacks.
		pasted.putInt("function", ControlCurve.VALUES.length - 1);
		pasted.putDouble("heatLower", 200);
		column.pasteSettings(pasted, 0, LEVEL, null, column.getBlockPos());
		assertEquals(ControlCurve.VALUES[ControlCurve.VALUES.length - 1], column.function);
		assertEquals(200, column.heatLower);
		assertEquals(10, column.levelLower);
	}

	@Test
	void theAutoRodScreenSavesItsCurveAndFunctionToTheRod() {
		BlockPos pos = new BlockPos(104_400, 100, 0);
		RBMKControlAutoBlockEntity column = place(pos, ModBlocks.RBMK_CONTROL_AUTO.get(), RBMKControlAutoBlockEntity.class);
		ServerPlayer operator = player("hb_rbmk_auto_saver", pos);
		use(operator, pos);
		// Curve and function travel as separate payloads keyed by the open auto-rod menu's id; the
		// asserts read both back from the rod itself.
		int menu = assertInstanceOf(CursedRBMKAutoMenu.class, operator.containerMenu).containerId;
		PacketWire.sendToServer(RBMKAutoCurveLayout.encode(menu, 10, 90, 100, 800));
		PacketWire.sendToServer(RBMKAutoFunctionLayout.encode(menu, ControlCurve.QUAD_UP));
		assertEquals(10, column.levelLower);
		assertEquals(800, column.heatUpper);
		assertEquals(ControlCurve.QUAD_UP, column.function);
		operator.discard();
	}

	@Test
	void realerSimRodSplitsItsFluxIntoRaysThatReachTheRodsAround() {
		BlockPos center = new BlockPos(104_200, 100, 0);
		CursedRealerSimBlockEntity rod = place(center, CursedBlocks.RBMK_ROD_REALERSIM.get(), CursedRealerSimBlockEntity.class);
		// Balefire fuel in slot 0 gives the rod flux to send out on its first tick.
		rod.setItem(0, new ItemStack(ModItems.RBMK_FUEL_BALEFIRE.get()));
		RBMKRodBlockEntity[] ring = new RBMKRodBlockEntity[8];
		int i = 0;
		// Fills the eight cells around the centre of the 3x3, with dx as the outer loop and dz as
		// the inner, skipping the centre, so i ends at 8.
		for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
			if (dx != 0 || dz != 0) ring[i++] = place(center.offset(dx, 0, dz), ModBlocks.RBMK_ROD_REASIM.get(), RBMKRodBlockEntity.class);
		// A single direct tick. The ring rods hold no fuel and are never ticked, so their fluxIn
		// comes from this rod.
		rod.tickServer();
		double received = 0;
		for (RBMKRodBlockEntity other : ring) received += other.fluxIn;
		// Every ray leaves through one of the eight around: six rays of three quarters of the flux.
		assertTrue(rod.fluxOut > 0);
		// The 1e-9 tolerance covers rounding in the sum of eight doubles. With six streams, the
		// ring together receives 6 × 0.75 = 4.5 times fluxOut.
		assertEquals(CursedRBMKData.streamCount() * .75 * rod.fluxOut, received, 1e-9);
	}

	@Test
	void aDamagedEnclosedColumnJumpsItsLidAndMeltsDownPastItsLimit() {
		BlockPos enclosed = new BlockPos(104_300, 100, 0);
		BlockPos open = new BlockPos(104_310, 100, 0);
		// Builds a 3x3 of casing, two high, around enclosed. The block at enclosed itself is then
		// replaced by the rod, leaving the rod boxed in with casing above it.
		for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) for (int dy = 0; dy <= 1; dy++)
			LEVEL.setBlock(enclosed.offset(dx, dy, dz), ModBlocks.DECO_RBMK.get().defaultBlockState(), Block.UPDATE_ALL);
		RBMKBaseBlockEntity column = place(enclosed, ModBlocks.RBMK_ROD_REASIM.get(), RBMKBaseBlockEntity.class);
		// The same rod type in open air, ten blocks east, serves as the column that must never
		// jump.
		RBMKBaseBlockEntity bare = place(open, ModBlocks.RBMK_ROD_REASIM.get(), RBMKBaseBlockEntity.class);
		// The watcher stands three blocks above the enclosed column, where the jump and jet
		// packets are expected.
		ServerPlayer watcher = player("hb_rbmk_watcher", enclosed.above(3));
		// A baseline count, so that sentTo looks only at packets sent from here on.
		int sent = PacketWire.sent().size();
		boolean jumped = false;
		// Heat 7000 adds 4 damage a tick; the damage is held near 1100, where a jump starts about 1 in 38 ticks, until the lid jumps.
		for (int tick = 0; tick < 1000 && LEVEL.getBlockEntity(enclosed) == column; tick++) {
			// Before a jump, heat falls to 0 whenever damage reaches 1100, which keeps the damage
			// near that mark. After the jump, 7000 stays on and damage climbs past 1200, about
			// (1200 − 1100) / 4 = 25 more ticks. The open column gets the same heat.
			column.heat = bare.heat = jumped || ((CursedRBMKDamage) column).cursed$damage() < 1100 ? 7000 : 0;
			// A full server tick, so both columns update through the level, including the swap to
			// debris.
			SERVER.tickServer(() -> true);
			// Stays true once any tick has shown a lid height above zero.
			jumped |= ((CursedRBMKMotion) column).cursed$jumpHeight() > 0;
			// The open column takes the same heat every tick, yet must never lift a lid.
			assertEquals(0, ((CursedRBMKMotion) bare).cursed$jumpHeight());
		}
		assertTrue(jumped);
		assertFalse(TestServer.sentTo(watcher, RBMKJumpPayload.class, sent).isEmpty());
		assertFalse(TestServer.sentTo(watcher, RBMKJetPayload.class, sent).isEmpty());
		// Past 1200 damage both columns melted into debris.
		assertEquals(ModBlocks.RBMK_DEBRIS.get(), LEVEL.getBlockState(enclosed).getBlock());
		assertEquals(ModBlocks.RBMK_DEBRIS.get(), LEVEL.getBlockState(open).getBlock());
		watcher.discard();
	}
}

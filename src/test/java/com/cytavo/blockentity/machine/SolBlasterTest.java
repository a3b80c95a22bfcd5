/*
 * Tests the Sol blaster. It needs a solinium core in slot 0 and explosive lenses in slots 1 to 4,
 * and it needs redstone power from the west. The door must be shut, and the cooldown must have run
 * out. When it fires, it uses up the core and lenses and reprocesses its load in slots 5 and 6. It
 * also sends an effect payload to nearby players. The tests count payloads sent after a recorded
 * index. They also watch how the door closes and when the blaster arms once a viewer leaves.
 */
package com.cytavo.blockentity.machine;

import static com.cytavo.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.packet.SolBlasterEffectPayload;
import com.hbm.items.ModItems;
import com.hbm.packet.PacketWire;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class SolBlasterTest {
	@Test
	void poweredArmedBlasterSpendsCoreAndLensesAndReprocessesItsLoad() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		BlockPos pos = new BlockPos(26000, 100, 0);
		SolBlasterBlockEntity blaster = blaster(level, pos);
		// This player stands twenty blocks east of the blaster, so it should still receive the
		// effect payload.
		ServerPlayer watcher = TestServer.player("sol_watcher", pos.getX() + 20, pos.getY(), pos.getZ());
		blaster.setItem(5, new ItemStack(ModItems.PELLET_RTG.get()));
		blaster.setItem(6, new ItemStack(Items.COAL));
		// `sentTo` only counts payloads sent after this index.
		int sent = PacketWire.sent().size();
		// The redstone block to the west powers the blaster. It fires on the tick that follows.
		level.setBlock(pos.west(), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
		server.tickServer(() -> true);
		// Slots 0 to 4 held the core and the four lenses, and all were used up.
		for (int slot = 0; slot < 5; slot++) assertTrue(blaster.getItem(slot).isEmpty());
		// the pellet decays at once, the coal has nothing to become
		assertEquals(ModItems.PELLET_RTG_DEPLETED.get(), blaster.getItem(5).getItem());
		assertEquals(Items.COAL, blaster.getItem(6).getItem());
		assertFalse(TestServer.sentTo(watcher, SolBlasterEffectPayload.class, sent).isEmpty());
		watcher.discard();
	}

	@Test
	void anOpenDoorTheCooldownOrAMissingLensHoldFire() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		BlockPos pos = new BlockPos(26000, 100, 200), unarmed = new BlockPos(26000, 100, 400);
		SolBlasterBlockEntity blaster = blaster(level, pos), lensless = blaster(level, unarmed);
		// One missing lens keeps this second blaster from firing, even though it is powered too.
		lensless.setItem(3, ItemStack.EMPTY);
		level.setBlock(pos.west(), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(unarmed.west(), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
		// While the viewer has the menu open, the door opens to 10 over ten ticks.
		ServerPlayer viewer = CoolantHeatexTest.open(level, pos, "sol_viewer");
		tick(10);
		assertEquals(10, blaster.door());
		viewer.closeContainer();
		// the door takes 10 ticks to close, then 15 more of cooldown pass before it fires
		tick(24);
		assertEquals(0, blaster.door());
		assertTrue(blaster.armed());
		server.tickServer(() -> true);
		assertTrue(blaster.getItem(0).isEmpty());
		// The viewer has already closed the container, so a second `stopOpen` for it throws.
		assertThrows(IllegalStateException.class, () -> blaster.stopOpen(viewer));
		assertFalse(lensless.getItem(0).isEmpty());
		viewer.discard();
	}

	/** A blaster with its core and four lenses in. */
	static SolBlasterBlockEntity blaster(ServerLevel level, BlockPos pos) {
		level.setBlock(pos, CursedBlocks.SOL_BLASTER.get().defaultBlockState(), Block.UPDATE_ALL);
		SolBlasterBlockEntity blaster = (SolBlasterBlockEntity) level.getBlockEntity(pos);
		blaster.setItem(0, new ItemStack(ModItems.SOLINIUM_CORE.get()));
		// Slots 1 to 4 each get one explosive lens.
		for (int slot = 1; slot <= 4; slot++) blaster.setItem(slot, new ItemStack(ModItems.EXPLOSIVE_LENSES.get()));
		return blaster;
	}
}

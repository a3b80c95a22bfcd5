/*
 * Tests the control upgrade, which reads a number from the radio frequency stored on it and caps a
 * machine's upgrade levels by that number. The first test sets the frequency through a client
 * payload, then scans real slots with an UpgradeManager on a salt separator. The second calls cap
 * directly: silence, negative numbers and unreadable text all give 0, and the lowest of several
 * caps applies.
 */
package com.cytavo.items.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.items.CursedItems;
import com.cytavo.items.ItemTests;
import com.cytavo.packet.ControlUpgradePayload;
import com.hbm.blockentity.UpgradeInfoProvider;
import com.hbm.handler.radio.RadioSystem;
import com.hbm.items.ModItems;
import com.hbm.items.machine.upgrade.UpgradeManager;
import com.hbm.items.machine.upgrade.UpgradeType;
import com.hbm.packet.PacketWire;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

/** The control upgrade caps a machine's upgrade levels by the value on its radio frequency. */
class ControlUpgradeTest {
	@Test
	void frequencySetByPayloadCapsTheMachinesUpgrades() {
		ServerLevel level = TestServer.get().overworld();
		BlockPos pos = new BlockPos(50070, 100, 0);
		level.setBlock(pos, CursedBlocks.SALT_SEPARATOR.get().defaultBlockState(), Block.UPDATE_ALL);
		UpgradeManager upgrades = new UpgradeManager((UpgradeInfoProvider) level.getBlockEntity(pos));
		ItemStack control = new ItemStack(CursedItems.UPGRADE_CONTROL.get());
		ServerPlayer player = ItemTests.holding(level, "upgrade_tuner", pos.above(3), control);
		try {
			// The payload is handled as coming from clientPlayer, so clientPlayer is set first and
			// cleared again in finally.
			PacketWire.clientPlayer = player;
			PacketWire.sendToServer(new ControlUpgradePayload("e5-ctl"));
			assertEquals("e5-ctl", ControlUpgradeItem.frequency(control));
			SimpleContainer slots = new SimpleContainer(new ItemStack(ModItems.UPGRADE_OVERDRIVE_3.get()), control);
			RadioSystem.send(level, "e5-ctl", 2);
			// The range 0 to 1 takes in both the overdrive 3 and the control, so level 3 is capped
			// to the broadcast 2.
			upgrades.scan(slots, 0, 1);
			assertEquals(2, upgrades.getLevel(UpgradeType.OVERDRIVE));
			// without the control upgrade in the scanned range the machine runs uncapped
			upgrades.scan(slots, 0, 0);
			assertEquals(3, upgrades.getLevel(UpgradeType.OVERDRIVE));
		} finally {
			PacketWire.clientPlayer = null;
			player.discard();
		}
	}

	@Test
	void silentOrUnreadableFrequenciesStopTheMachineAndTheLowestCapWins() {
		ServerLevel level = TestServer.get().overworld();
		ItemStack low = new ItemStack(CursedItems.UPGRADE_CONTROL.get());
		ItemStack high = new ItemStack(CursedItems.UPGRADE_CONTROL.get());
		low.set(CursedDataComponents.FREQUENCY.get(), "e5-low");
		high.set(CursedDataComponents.FREQUENCY.get(), "e5-high");
		SimpleContainer slots = new SimpleContainer(low, high);
		// Nothing has been sent on either frequency yet, so this silent case caps at 0.
		assertEquals(0, ControlUpgradeItem.cap(level, slots, 0, 1));
		RadioSystem.send(level, "e5-low", 15);
		RadioSystem.send(level, "e5-high", 40);
		// Slots 0 to 1 hold both upgrades and the lower cap, 15, wins; slot 1 alone gives 40.
		assertEquals(15, ControlUpgradeItem.cap(level, slots, 0, 1));
		assertEquals(40, ControlUpgradeItem.cap(level, slots, 1, 1));
		RadioSystem.send(level, "e5-low", -5);
		assertEquals(0, ControlUpgradeItem.cap(level, slots, 0, 1));
		// Text with a leading space is not read as 12 and counts as unreadable.
		RadioSystem.send(level, "e5-low", " 12");
		assertEquals(0, ControlUpgradeItem.cap(level, slots, 0, 1));
		// The empty range 1 to 0 finds no control upgrade, so the result is NO_CAP.
		assertEquals(ControlUpgradeItem.NO_CAP, ControlUpgradeItem.cap(level, slots, 1, 0));
	}
}

package com.cytavo.blocks.machine.elevator;

import com.hbm.items.CreativeContents;
import com.cytavo.blockentity.machine.elevator.ElevatorPackets;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.CursedCreativeContents;
import com.cytavo.items.CursedItems;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/// Registers the elevator packets and lists the elevator blocks and items in the
/// creative tabs.
public final class ElevatorContent {
	private ElevatorContent() {
	}

	/**
	 * Each stack supplier calls handle.get() only when it runs, so the handles are not resolved
	 * while this method runs.
	 */
	public static void register() {
		// Packet registration sits in the same entry point as the tab listing, so a single
		// register call sets up both.
		ElevatorPackets.register();
		// Elevator blocks go on the Machines tab.
		for (var handle : List.of(
				CursedBlocks.ELEVATOR_PULLEY, CursedBlocks.ELEVATOR_SHAFT,
				CursedBlocks.ELEVATOR_BUFFER,
				CursedBlocks.ELEVATOR_S6FLOOR, CursedBlocks.ELEVATOR_SKYLIFTFLOOR
		)) CursedCreativeContents.append(CreativeContents.Tab.MACHINES, () -> new ItemStack(handle.get()));
		// Elevator chips, parts, spawners and the radio go on the Control tab.
		for (var handle : List.of(
				CursedItems.EV_CHIP_S6, CursedItems.EV_CHIP_SKYLIFT,
				CursedItems.EV_S6FLOOR,
				CursedItems.EV_S6CEILING, CursedItems.EV_S6DOOR, CursedItems.EV_S6WALL, CursedItems.EV_S6WINDOW,
				CursedItems.EV_SKYLIFTDOOR, CursedItems.EV_SPAWN, CursedItems.WEIGHT_SPAWN,
				CursedItems.EV_RADIO
		)) CursedCreativeContents.append(CreativeContents.Tab.CONTROL, () -> new ItemStack(handle.get()));
	}
}

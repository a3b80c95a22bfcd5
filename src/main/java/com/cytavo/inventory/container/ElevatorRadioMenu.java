package com.cytavo.inventory.container;

import com.cytavo.blockentity.machine.elevator.ElevatorRadioData;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.items.machine.ElevatorRadioItem;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Selector menu for the elevator radio. It has no item slots: the held item's
 * {@link CursedDataComponents#RADIO} component is synced through data slots and written back on selection.
 */
public final class ElevatorRadioMenu extends AbstractContainerMenu {
	private final @Nullable ItemStack boundStack;
	private final @Nullable InteractionHand boundHand;
	private final ContainerData data;

	/** Client constructor: not ready until the server's data arrives. */
	public ElevatorRadioMenu(final int id, final Inventory inventory) {
		super(CursedMenus.ELEVATOR_RADIO.get(), id);
		this.boundStack = null;
		this.boundHand = null;
		final SimpleContainerData data = new SimpleContainerData(4);
		// Every slot starts at -1, so ready() stays false until the server's values overwrite
		// index 3.
		for (int i = 0; i < 4; i++) data.set(i, -1);
		this.data = data;
		addDataSlots(data);
	}

	/** Server constructor, bound to the stack held in the given hand. */
	public ElevatorRadioMenu(final int id, final Inventory inventory, final InteractionHand hand) {
		super(CursedMenus.ELEVATOR_RADIO.get(), id);
		this.boundHand = hand;
		this.boundStack = inventory.player.getItemInHand(hand);
		this.data = new ContainerData() {
			@Override
			public int get(final int index) {
				// Index 3 carries the hand as 0 or 1; both are non-negative, so either marks the
				// data as received.
				if (index == 3) return hand == InteractionHand.OFF_HAND ? 1 : 0; // ready
				// A radio without the component reads as SILENT; indices 0-2 each give one
				// direction's value.
				final ElevatorRadioData radio = boundStack.getOrDefault(CursedDataComponents.RADIO.get(), ElevatorRadioData.SILENT);
				return radio.forDirection(index);
			}

			@Override
			public void set(final int index, final int value) {}

			@Override
			public int getCount() {
				return 4;
			}
		};
		addDataSlots(data);
	}

	/** Whether the server's data has been received. */
	public boolean ready() {
		// A negative value can only be the client's initial -1.
		return data.get(3) >= 0;
	}

	/** The radio as last synced. */
	public ElevatorRadioData selection() {
		// Before ready() this holds the initial -1 values.
		return new ElevatorRadioData(data.get(0), data.get(1), data.get(2));
	}

	/** Writes the selection to the held radio if the menu is still valid for the player. */
	public void selection(final Player player, final ElevatorRadioData selection) {
		// Spectators cannot write, and the validity check keeps the write off a stack that has
		// left the hand.
		if (player.isSpectator() || !stillValid(player)) return;
		boundStack.set(CursedDataComponents.RADIO.get(), selection);
		// Marking the inventory changed and broadcasting both menus sends the new component to the
		// client right away.
		player.getInventory().setChanged();
		player.inventoryMenu.broadcastChanges();
		broadcastChanges();
	}

	@Override
	public boolean stillValid(final Player player) {
		// Identity check: the menu stops being valid once the hand holds a different stack object,
		// even an equal one, or a non-radio. The client instance, with no bound stack, is always
		// valid.
		return boundStack == null || player.getItemInHand(boundHand) == boundStack
			&& boundStack.getItem() instanceof ElevatorRadioItem;
	}

	@Override
	public ItemStack quickMoveStack(final Player player, final int index) {
		// No item slots, so nothing to move.
		return ItemStack.EMPTY;
	}
}

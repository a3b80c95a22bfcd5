package com.cytavo.inventory.container;

import com.hbm.inventory.container.NtmContainerMenu;
import com.hbm.inventory.slot.SlotFiltered;
import com.cytavo.entity.logic.ElevatorCabinEntity;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Elevator cabin menu. On the server the inventory is the {@link ElevatorCabinEntity} itself; on the
 * client a placeholder {@link SimpleContainer} stands in and the cabin is found again through the
 * synced entity id.
 */
public final class ElevatorCabinMenu extends NtmContainerMenu {
	private final Player viewer;
	private final @Nullable ElevatorCabinEntity owner;
	private final ContainerData data;

	/** Client constructor. */
	public ElevatorCabinMenu(final int id, final Inventory inventory) {
		// The placeholder has eight slots to match the eight cabin slots added below; the two data
		// slots receive the id halves.
		this(id, inventory, null, new SimpleContainer(8), new SimpleContainerData(2));
	}

	/** Server constructor reading live state off the cabin. */
	public ElevatorCabinMenu(final int id, final Inventory inventory, final ElevatorCabinEntity cabin) {
		this(id, inventory, cabin, cabin, new ContainerData() {
			/** The entity id is synced as two 16-bit halves. */
			@Override
			public int get(final int index) {
				// Data slots reach the client as 16-bit values, so an id like 70000 (0x11170) goes
				// as 4464 (0x1170) and 1.
				return index == 0 ? cabin.getId() & 0xFFFF : cabin.getId() >>> 16;
			}

			@Override
			public void set(final int index, final int value) {}

			@Override
			public int getCount() {
				return 2;
			}
		});
	}

	private ElevatorCabinMenu(final int id, final Inventory inventory, final @Nullable ElevatorCabinEntity owner, final Container store, final ContainerData data) {
		super(CursedMenus.ELEVATOR_CABIN.get(), id, store);
		this.viewer = inventory.player;
		this.owner = owner;
		this.data = data;

		// Container indices 0-7 become menu indices 0-7, which keeps the first eight menu slots as
		// the cabin's for quick moves.
		addSlot(SlotFiltered.gated(store, 0, 30, 35));
		addSlot(SlotFiltered.gated(store, 1, 9, 56));
		addSlot(SlotFiltered.gated(store, 2, 9, 14));
		addSlot(SlotFiltered.gated(store, 3, 30, 14));
		addSlot(SlotFiltered.gated(store, 4, 9, 35));
		addSlot(SlotFiltered.gated(store, 5, 30, 56));
		addSlot(SlotFiltered.gated(store, 6, 51, 35));
		addSlot(SlotFiltered.gated(store, 7, 51, 56));

		addStandardInventorySlots(inventory, 8, 91);
		addDataSlots(data);
	}

	/** The cabin's entity id, reassembled from the synced data. */
	public int actorId() {
		// Each half is masked because a synced value may arrive sign-extended; 4464 | 1 << 16
		// gives back 70000.
		return data.get(0) & 0xFFFF | (data.get(1) & 0xFFFF) << 16;
	}

	/** Server instances short-circuit to the bound cabin; the client resolves the id against the level. */
	public @Nullable ElevatorCabinEntity cabin() {
		if (owner != null) return owner;
		// Yields null when the client has no entity with that id or it is not a cabin.
		return viewer.level().getEntity(actorId()) instanceof final ElevatorCabinEntity cabin ? cabin : null;
	}

	@Override
	protected boolean usableBy(final Player player) {
		// Only the server instance has a bound cabin to measure the distance to.
		return owner == null || owner.near(player);
	}

	@Override
	public ItemStack quickMoveStack(final Player player, final int index) {
		// 8 is the count of cabin slots ahead of the player inventory.
		return quickMoveFilteredUnsorted(player, index, 8);
	}
}

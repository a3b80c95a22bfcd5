/*
 * Provides a slotless menu that hands the client a fixed snapshot of a core's chamber layout. The
 * server captures the values once, at construction, and never updates them. The client holds a
 * zero-filled SimpleContainerData of the same size until synchronisation delivers the snapshot.
 */
package com.cytavo.inventory.container;

import com.hbm.inventory.container.BlockEntityMenu;
import com.cytavo.blockentity.machine.apr.APRCoreBlockEntity;

import java.util.Objects;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Light assembly menu — no player inventory slots or buttons. */
public final class APRConfigurationMenu extends BlockEntityMenu<APRCoreBlockEntity> {
	private final ContainerData data;

	public APRConfigurationMenu(int id, Inventory inventory, APRCoreBlockEntity core) {
		super(CursedMenus.APR_CONFIGURATION.get(), id, core, null);
		if (inventory.player.level().isClientSide()) data = new SimpleContainerData(9);
		else {
			// Index 0 holds the chamber count, the following indices hold each chamber's radius in
			// order, and index 8 holds a ready flag of 1; with two chambers the array reads 2, r0,
			// r1, then zeros until index 8.
			int[] snapshot = new int[9];
			snapshot[0] = core.chamberCount();
			for (int i = 0; i < core.chamberCount(); i++) snapshot[i + 1] = core.radius(i);
			snapshot[8] = 1;
			data = new ContainerData() {
				{
					Objects.requireNonNull(APRConfigurationMenu.this);
				}

				@Override
				public int get(int index) {
					return snapshot[index];
				}

				@Override
				public void set(int index, int value) {
					// The server-side data is read-only, so the snapshot stays as built.
					throw new UnsupportedOperationException();
				}

				@Override
				public int getCount() {
					return 9;
				}
			};
		}
		addDataSlots(data);
	}

	/**
	 * Client data starts at zero, so this stays false until the server's flag of 1 arrives.
	 */
	public boolean ready() {return data.get(8) == 1;}

	public int count() {return data.get(0);}
	public int radius(int index) {return data.get(index + 1);}

	@Override
	protected boolean usableBy(Player player) {
		APRCoreBlockEntity core = blockEntity();
		return core.getLevel() == player.level() && player.distanceToSqr(Vec3.atCenterOf(core.getBlockPos())) <= 64;
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		return ItemStack.EMPTY;
	}
}

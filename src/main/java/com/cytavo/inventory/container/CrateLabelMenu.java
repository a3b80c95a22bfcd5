package com.cytavo.inventory.container;

import com.hbm.blockentity.machine.storage.CrateBlockEntity;
import com.hbm.inventory.container.BlockEntityMenu;
import com.cytavo.blockentity.machine.storage.CrateLabels;

import net.minecraft.core.Direction;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/// The label surface of a crate.
public final class CrateLabelMenu extends BlockEntityMenu<CrateBlockEntity> {
	public final Direction side;
	public final int sideIndex;
	private final SimpleContainer icon = new SimpleContainer(1);

	public CrateLabelMenu(int id, Inventory playerInventory, CrateBlockEntity blockEntity, Direction side) {
		// The crate's own storage is not part of this menu. The only machine slot is the icon
		// copy.
		super(CursedMenus.CRATE_LABEL.get(), id, blockEntity, null);
		// Opening this menu on a crate without label support is a caller error.
		if (!CrateLabels.supported(blockEntity))
			throw new IllegalArgumentException("This crate has no labels");
		this.side = side;
		// Direction and index both stay fixed for the life of the menu.
		this.sideIndex = CrateLabels.sideIndex(side);
		icon.setItem(0, blockEntity.labelIcon());
		// The icon slot is a display copy: items are never placed into or taken out of it.
		addSlot(new Slot(icon, 0, 62, 35) {
			@Override public boolean mayPlace(ItemStack stack) { return false; }
			@Override public boolean mayPickup(Player player) { return false; }
		});
		for (int row = 0; row < 3; row++)
			for (int column = 0; column < 9; column++)
				addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 103 + row * 18));
		for (int column = 0; column < 9; column++)
			addSlot(new Slot(playerInventory, column, 8 + column * 18, 161));
	}

	@Override
	protected boolean usableBy(Player player) {
		var be = blockEntity();
		// The same-level check keeps a player in another dimension from passing the distance test
		// at matching coordinates.
		return be.getLevel() == player.level()
				&& player.distanceToSqr(Vec3.atCenterOf(be.getBlockPos())) <= 64;
	}

	@Override
	public void clicked(int slotInt, int button, ContainerInput input, Player player) {
		// A plain click on the icon slot sets the label icon from the carried stack; every
		// other kind of click on it is ignored.
		if (slotInt == 0) {
			// Spectators and players out of range cannot change the icon, but the click is still
			// swallowed.
			if (input == ContainerInput.PICKUP && !player.isSpectator() && stillValid(player)) {
				blockEntity().labelIcon(getCarried());
				// Refresh the display copy right away so the change shows.
				icon.setItem(0, blockEntity().labelIcon());
				broadcastChanges();
			}
			return;
		}
		super.clicked(slotInt, button, input, player);
	}

	@Override
	public void broadcastChanges() {
		// Re-read the icon from the crate on every broadcast so the slot shows the current label.
		icon.setItem(0, blockEntity().labelIcon());
		super.broadcastChanges();
	}

	@Override
	public ItemStack quickMoveStack(Player player, int slot) { return ItemStack.EMPTY; }
}

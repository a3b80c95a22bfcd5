/*
 * Two public constructors funnel into one private one, which lays out nine filtered warhead slots,
 * then the backpack, then the hotbar. On the server the warhead container comes from loaded, so
 * every slot change writes the whole part list back into the missile stack. stillValid keeps the
 * menu open only while that exact stack object stays in the main hand, and quickMoveStack moves
 * parts between the two areas.
 */
package com.cytavo.inventory.container;

import com.cytavo.items.CursedItems;
import com.cytavo.items.weapon.CustomNukeMissileItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * 0-8   warhead slots (3x3), charge parts only
 * 9-35  backpack
 * 36-44 hotbar
 * The client constructor holds a plain container; the server one is bound to the main-hand missile,
 * whose CONTAINER component is rewritten on every change, and locks the hotbar slot holding it.
 */
public final class CustomNukeMissileMenu extends AbstractContainerMenu {
	private final Container warhead;
	private final @Nullable ItemStack bound;

	public CustomNukeMissileMenu(int id, Inventory inventory) {
		// quickMoveStack treats the first SLOTS menu slots as the warhead, which lines up with the
		// nine added below only when SLOTS is 9.
		this(id, inventory, new SimpleContainer(CustomNukeMissileItem.SLOTS), null);
	}

	public CustomNukeMissileMenu(int id, Inventory inventory, ItemStack missile) {
		this(id, inventory, loaded(missile), missile);
	}

	private CustomNukeMissileMenu(int id, Inventory inventory, Container warhead, @Nullable ItemStack bound) {
		super(CursedMenus.MISSILE_CUSTOMNUKE.get(), id);
		this.warhead = warhead;
		this.bound = bound;
		// Row 1, column 2 is container slot 5, drawn at x 98, y 35.
		for (int row = 0; row < 3; row++)
			for (int column = 0; column < 3; column++)
				addSlot(new Slot(warhead, column + row * 3, 62 + column * 18, 17 + row * 18) {
					@Override public boolean mayPlace(ItemStack stack) { return CustomNukeMissileItem.part(stack) != null; }
				});
		for (int row = 0; row < 3; row++)
			for (int column = 0; column < 9; column++)
				addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
		// Read once, so the lock stays on that column for the menu's whole life even if the
		// selection changes.
		int selected = inventory.getSelectedSlot();
		for (int column = 0; column < 9; column++) {
			// The bound missile's own slot can neither be taken from nor filled while it is open.
			boolean locked = bound != null && column == selected;
			addSlot(new Slot(inventory, column, 8 + column * 18, 142) {
				@Override public boolean mayPickup(Player player) { return !locked; }
				@Override public boolean mayPlace(ItemStack stack) { return !locked; }
			});
		}
	}

	/** A container holding the missile's parts that writes them back to the missile on every change. */
	private static Container loaded(ItemStack missile) {
		List<ItemStack> parts = CustomNukeMissileItem.contents(missile);
		// Sized by the number of stacks that contents returns, not by SLOTS.
		SimpleContainer container = new SimpleContainer(parts.toArray(ItemStack[]::new)) {
			@Override
			public void setChanged() {
				super.setChanged();
				List<ItemStack> slots = new ArrayList<>(getContainerSize());
				// Each stack is copied, so the list written to the missile shares no stack with
				// the live slots.
				for (int slot = 0; slot < getContainerSize(); slot++) slots.add(getItem(slot).copy());
				CustomNukeMissileItem.contents(missile, slots);
			}
		};
		return container;
	}

	@Override
	public boolean stillValid(Player player) {
		// The client copy is always valid; the server copy only while the same missile stays in
		// the main hand.
		return bound == null || player.getMainHandItem() == bound && bound.is(CursedItems.MISSILE_CUSTOMNUKE.get());
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		Slot slot = slots.get(index);
		// Empty slots and the locked hotbar slot move nothing.
		if (!slot.hasItem() || !slot.mayPickup(player)) return ItemStack.EMPTY;
		ItemStack stack = slot.getItem();
		ItemStack original = stack.copy();
		int parts = CustomNukeMissileItem.SLOTS;
		if (index < parts) {
			// Warhead to the inventory, hotbar last.
			if (!moveItemStackTo(stack, parts, slots.size(), true)) return ItemStack.EMPTY;
		} else if (CustomNukeMissileItem.part(stack) == null || !moveItemStackTo(stack, 0, parts, false)) {
			return ItemStack.EMPTY;
		}
		// On the warhead side, either call reaches the container's setChanged and so rewrites the
		// missile.
		if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
		else slot.setChanged();
		return original;
	}
}

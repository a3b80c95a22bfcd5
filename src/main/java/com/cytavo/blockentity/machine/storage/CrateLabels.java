package com.cytavo.blockentity.machine.storage;

import com.hbm.blockentity.machine.storage.CrateBlockEntity;
import com.hbm.blockentity.machine.storage.CrateType;
import com.hbm.registration.ItemStates;

import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.TypedDataComponent;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.StringUtil;
import net.minecraft.world.item.ItemStack;

/** Contract for crates that carry text labels and an icon. */
public interface CrateLabels {
	String label(int page);
	void label(int page, String value);
	ItemStack labelIcon();
	void labelIcon(ItemStack stack);
	CompoundTag labelsNBT();
	void readLabelsNBT(CompoundTag nbt);
	/**
	 * Every crate type except SAFE may carry labels.
	 */
	static boolean supported(CrateBlockEntity tile) { return tile.crateType != CrateType.SAFE; }
	static int sideIndex(Direction side) {
		// Only the four horizontal faces have a label index; up and down throw.
		if (!side.getAxis().isHorizontal()) throw new IllegalArgumentException("Crate labels require a horizontal face");
		// Reverses the horizontal order: east 3 to 0, north 2 to 1, west 1 to 2, south 0 to 3.
		return Math.floorMod(3 - side.get2DDataValue(), 4);
	}
	/** Pages 0-6 are valid; page 5 holds at most two characters, the others 32. */
	static boolean validLabel(int page, String value) {
		// An empty label is valid; a null value throws on length().
		if (page < 0 || page > 6 || value.length() > (page == 5 ? 2 : 32)) return false;
		// One disallowed character rejects the whole label.
		for (int index = 0; index < value.length(); index++) if (!StringUtil.isAllowedChatCharacter(value.charAt(index))) return false;
		return true;
	}
	/** Copies the item, its damage and its registered visual states into a fresh stack. */
	static ItemStack projectIcon(ItemStack source) {
		if (source.isEmpty()) return ItemStack.EMPTY;
		// Count is 1, and every component other than damage and the registered states stays at the
		// item's defaults.
		ItemStack copy = new ItemStack(source.getItem());
		TypedDataComponent<Integer> damage = source.getTyped(DataComponents.DAMAGE);
		if (damage != null) copy.set(damage);
		/* States absent on the source are removed from the copy as well. */
		for (DataComponentType<?> type : ItemStates.of(source.getItem())) {
			TypedDataComponent<?> value = source.getTyped(type);
			// A fresh stack starts with the item's default components, so a default the source
			// lacks would otherwise still show.
			if (value == null) copy.remove(type);
			else copy.set(value);
		}
		return copy;
	}
}

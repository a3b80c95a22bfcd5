/*
 * Menu for a coolant heat exchanger with a filtered slot 0, an energy item slot 1 and the standard
 * player inventory. Button 0 toggles the machine's mode and button 1 cycles its coolant; buttons
 * 100 to 103 learn a fluid into the carried item. The A buttons pick their learning path by
 * ntmfMode, while the B buttons always use FuzzyMenuLearning.ordinary.
 */
package com.cytavo.inventory.container;

import com.hbm.api.energymk2.EnergyItem;
import com.hbm.inventory.container.BlockEntityMenu;
import com.hbm.inventory.slot.SlotFiltered;
import com.cytavo.blockentity.machine.CoolantHeatexBlockEntity;
import com.cytavo.items.machine.FuzzyIdentifierItem;
import com.cytavo.items.machine.FuzzyMenuLearning;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class CoolantHeatexMenu extends BlockEntityMenu<CoolantHeatexBlockEntity> {
	public CoolantHeatexMenu(int id, Inventory inventory, CoolantHeatexBlockEntity blockEntity) {
		super(CursedMenus.COOLANT_HEATEX.get(), id, blockEntity, blockEntity);

		addSlot(SlotFiltered.gated(blockEntity, 0, 17, 72));
		addSlot(new SlotFiltered(blockEntity, 1, 152, 72, EnergyItem::matches));
		addStandardInventorySlots(inventory, 8, 122);
	}

	public long power() { return blockEntity().power; }

	@Override
	protected boolean usableBy(Player player) { return blockEntity().stillValid(player); }

	/**
	 * 2 is the count of machine slots ahead of the player inventory.
	 */
	@Override
	public ItemStack quickMoveStack(Player player, int slot) { return quickMoveFilteredUnsorted(player, slot, 2); }

	/**
	 * The learn ids start at 100, apart from the mode and coolant buttons 0 and 1.
	 */
	public static final int LEARN_INPUT_A = 100;
	public static final int LEARN_OUTPUT_A = 101;
	public static final int LEARN_INPUT_B = 102;
	public static final int LEARN_OUTPUT_B = 103;

	@Override
	public boolean clickMenuButton(Player player, int button) {
		// Spectators and players out of reach change nothing.
		if (player.isSpectator() || !stillValid(player)) return false;
		var entity = blockEntity();
		return switch (button) {
			case 0 -> {
				entity.toggleMode();
				yield true;
			}
			case 1 -> {
				entity.cycleCoolant();
				yield true;
			}
			// Learns the stored fluid; an empty tank falls back to its filter fluid.
			case LEARN_INPUT_A -> entity.ntmfMode
					? FuzzyMenuLearning.ordinary(player, getCarried(), entity.ntmfInputA)
					: FuzzyIdentifierItem.learnFromMenu(player, getCarried(),
					entity.ffInputA.contents().isEmpty() ? entity.inputFilter() : entity.ffInputA.contents().fluid());
			// Same fallback as input A: an empty output tank learns the output filter fluid
			// instead.
			case LEARN_OUTPUT_A -> entity.ntmfMode
					? FuzzyMenuLearning.ordinary(player, getCarried(), entity.ntmfOutputA)
					: FuzzyIdentifierItem.learnFromMenu(player, getCarried(),
					entity.ffOutputA.contents().isEmpty() ? entity.outputFilter() : entity.ffOutputA.contents().fluid());
			// The B buttons use the ordinary path whatever ntmfMode is.
			case LEARN_INPUT_B -> FuzzyMenuLearning.ordinary(player, getCarried(), entity.ntmfInputB);
			case LEARN_OUTPUT_B -> FuzzyMenuLearning.ordinary(player, getCarried(), entity.ntmfOutputB);
			// Unknown button ids are reported as not handled.
			default -> false;
		};
	}
}

/*
 * Builds the main menu for an assembled APR core, with six machine slots, the player inventory and
 * buttons for page navigation, particle export and tank actions. The page stored on the core
 * chooses which chamber's input and output tanks buttons 5 and 6 act on. The previous and next
 * buttons keep that page in range.
 */
package com.cytavo.inventory.container;

import com.hbm.inventory.container.BlockEntityMenu;
import com.hbm.inventory.slot.SlotFiltered;
import com.cytavo.blockentity.machine.apr.APRCoreBlockEntity;
import com.cytavo.items.machine.FuzzyMenuLearning;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class APRMainMenu extends BlockEntityMenu<APRCoreBlockEntity> {
	public static final int PREVIOUS = 0;
	public static final int NEXT = 1;
	public static final int EXPORT = 2;

	public APRMainMenu(int id, Inventory inventory, APRCoreBlockEntity core) {
		super(CursedMenus.APR_MAIN.get(), id, core, core);
		// Machine slots 0 to 5 come in pairs of a gated slot and a SlotFiltered.NONE slot, and the
		// 6 passed to quickMoveFilteredUnsorted is this count.
		addSlot(SlotFiltered.gated(core, 0, 117, 96));
		addSlot(new SlotFiltered(core, 1, 135, 96, SlotFiltered.NONE));
		addSlot(SlotFiltered.gated(core, 2, 84, 25));
		addSlot(new SlotFiltered(core, 3, 84, 61, SlotFiltered.NONE));
		addSlot(SlotFiltered.gated(core, 4, 8, 25));
		addSlot(new SlotFiltered(core, 5, 8, 61, SlotFiltered.NONE));
		addStandardInventorySlots(inventory, 25, 138);
	}

	@Override
	protected boolean usableBy(Player player) {
		APRCoreBlockEntity core = blockEntity();
		// Allows use only from the same level and at a squared distance of at most 64, that is,
		// within 8 blocks of the core's centre.
		return core.getLevel() == player.level() && player.distanceToSqr(Vec3.atCenterOf(core.getBlockPos())) <= 64;
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		return quickMoveFilteredUnsorted(player, index, 6);
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		if (player.isSpectator() || !stillValid(player)) return false;
		APRCoreBlockEntity core = blockEntity();
		return switch (id) {
			case PREVIOUS -> {
				if (core.page() <= 0) yield false;
				core.page(core.page() - 1);
				yield true;
			}
			case NEXT -> {
				// With three chambers the page stops at 2. With no chambers the bound is -1, so
				// NEXT always fails.
				if (core.page() >= core.chamberCount() - 1) yield false;
				core.page(core.page() + 1);
				yield true;
			}
			case EXPORT -> core.exportParticles(player) > 0;
			case 3 -> FuzzyMenuLearning.ordinary(player, getCarried(), core.coolant);
			case 4 -> FuzzyMenuLearning.ordinary(player, getCarried(), core.coldCoolant);
			// The chamberCount guard keeps chamberInput and chamberOutput from being called when
			// there is no chamber.
			case 5 -> core.chamberCount() > 0 && FuzzyMenuLearning.ordinary(player, getCarried(), core.chamberInput(core.page()));
			case 6 -> core.chamberCount() > 0 && FuzzyMenuLearning.ordinary(player, getCarried(), core.chamberOutput(core.page()));
			default -> false;
		};
	}
}

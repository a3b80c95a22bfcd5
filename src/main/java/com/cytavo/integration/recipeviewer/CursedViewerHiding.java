/*
 * Builds the list of item stacks to hide from the recipe viewer. The public stacks() reads the PWR
 * content setting and passes it to the private builder. The builder picks one set of PWR items
 * when the setting is on and another when it is off. It then adds a fixed group of items, an
 * Autogen light receiver and one block, which are hidden either way. A fresh mutable list is built
 * on every call.
 */
package com.cytavo.integration.recipeviewer;

import com.hbm.inventory.material.MaterialShape;
import com.hbm.items.ModItems;
import com.hbm.items.machine.PWRFuelItem;
import com.hbm.items.machine.PWRFuelStageItem;
import com.hbm.items.special.Autogen;
import com.hbm.registration.Reg;
import com.hbm.registration.RegistryHandle;
import com.cytavo.blockentity.machine.pwr.PWRContentConfig;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.CursedItems;
import com.cytavo.items.machine.PWRCreativeContents;
import com.cytavo.items.machine.SolBlasterMaterials;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Items hidden from the recipe viewer; which PWR items are hidden depends on whether
 * the PWR content is enabled.
 */
public final class CursedViewerHiding {
	private CursedViewerHiding() {
	}

	public static List<ItemStack> stacks() {
		// The setting is read on each call, so a call after it changes returns a different list.
		return stacks(PWRContentConfig.enabled());
	}

	private static List<ItemStack> stacks(boolean pwrEnabled) {
		var hidden = new ArrayList<ItemStack>();
		// When enabled, every fuel, hot-stage and depleted-stage item from ModItems is hidden
		// along with the NATIVE ids; otherwise only the ADDON ids are hidden.
		if (pwrEnabled) {
			for (RegistryHandle<PWRFuelItem> fuel : ModItems.PWR_FUELS) hidden.add(new ItemStack(fuel.get()));
			for (Reg.Handle<PWRFuelStageItem> fuel : ModItems.PWR_FUEL_HOT) hidden.add(new ItemStack(fuel.get()));
			for (Reg.Handle<PWRFuelStageItem> fuel : ModItems.PWR_FUEL_DEPLETED) hidden.add(new ItemStack(fuel.get()));
			for (var id : PWRCreativeContents.NATIVE)
				hidden.add(item(id));
		} else
			for (var id : PWRCreativeContents.ADDON)
				hidden.add(item(id));
		// These stacks are added whatever the setting.
		for (Item item : List.of(CursedItems.BILLET_KYS.get(), CursedItems.CYTAVO_ROD_KYS3000.get(),
				CursedItems.RECORD_DIGAMMA.get(), CursedItems.DNA_FELID.get(), CursedItems.DNA_CANID.get(),
				CursedItems.DNA_EEVEE.get(), CursedItems.CYTAVO_ROD_CATSMILIUM.get(),
				CursedItems.CYTAVO_ROD_CONFUSIUM.get(), CursedItems.CYTAVO_ROD_SHITFUCKIUM.get(),
				CursedItems.CELLS_MYSTICITE.get(), CursedItems.CELLS_MYSTICITE_FILLED.get()))
			hidden.add(new ItemStack(item));
		hidden.add(new ItemStack(Autogen.require(MaterialShape.LIGHT_RECEIVER, SolBlasterMaterials.MYSTICITE)));
		hidden.add(new ItemStack(CursedBlocks.ELEVATOR_LIGHT.get()));
		return hidden;
	}

	/**
	 * An id with no registered item throws IllegalStateException naming it, so a bad id stops the
	 * list from being built instead of being skipped.
	 */
	private static ItemStack item(Identifier id) {
		return new ItemStack(BuiltInRegistries.ITEM.getOptional(id).orElseThrow(
				() -> new IllegalStateException("Recipe-viewer hiding names no item: " + id)));
	}
}

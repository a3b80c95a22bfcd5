package com.cytavo.items;

import com.hbm.inventory.material.Material;
import com.hbm.inventory.material.MaterialRegistry;
import com.hbm.inventory.material.MaterialShape;
import com.hbm.inventory.material.Materials;
import com.hbm.items.CreativeContents;
import com.hbm.items.MaterialShapeRoster;
import com.hbm.items.special.Autogen;
import com.hbm.items.special.MaterialShapeItem;
import com.hbm.registration.Reg;
import com.hbm.registration.RegistryHandle;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CursedSimpleItems {
	private CursedSimpleItems() {
	}

	public static Reg.Handle<MaterialShapeItem> shape(String id, Material material, MaterialShape shape) {
		return (Reg.Handle) MaterialShapeRoster.registerNamed("cytavo", shape, material, Item.Properties::new);
	}

	public static void register() {
		// Cursed materials are added before Autogen.register creates the cytavo shape items.
		CursedMaterials.registerAdditions();
		for (RegistryHandle<? extends Item> item : CursedItems.SIMPLE_ITEMS)
			CreativeContents.insertAfter(CreativeContents.Tab.PARTS, Identifier.parse("hbm:orbital_assembly"), () -> new ItemStack(item.get()));
		Autogen.register("cytavo");
		for (MaterialShape shape : List.of(MaterialShape.CAST_PLATE, MaterialShape.WELDED_PLATE, MaterialShape.FINE_WIRE)) {
			// Each cytavo shape item goes after the last non-cytavo item of the same shape listed before it
			Identifier anchor = null;
			// The walk follows registry order, so anchor is always the latest non-cytavo item of
			// this shape.
			for (Material material : MaterialRegistry.ordered()) {
				RegistryHandle<MaterialShapeItem> handle = Autogen.handle(shape, material);
				if (handle == null)
					continue;
				if (!handle.id().getNamespace().equals("cytavo")) {
					anchor = handle.id();
					continue;
				}
				// Cytavo items outside CursedMaterials.ALL and BSCCO are skipped and leave the
				// anchor unchanged.
				if ((CursedMaterials.ALL.contains(material) || material == Materials.BSCCO)) {
					// Fails when a cursed item of this shape comes before any non-cytavo one.
					if (anchor == null)
						throw new IllegalStateException("Cursed material precedes the existing shape family");
					CreativeContents.insertAfter(CreativeContents.Tab.PARTS, anchor, () -> new ItemStack(handle.get()));
				}
			}
		}
	}
}

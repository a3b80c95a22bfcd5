/*
 * Client registration hooks for the fluid duct controls: one adds the duct equipment item model
 * codec under its type and lists that type in CursedItemVisuals, the other binds the duct gauge
 * menu type to a DuctGaugeScreen factory.
 */
package com.cytavo.client.render;

import com.hbm.client.ClientRegistry;
import com.cytavo.client.CursedItemVisuals;
import com.cytavo.client.gui.DuctGaugeScreen;
import com.cytavo.inventory.container.CursedMenus;
import com.mojang.serialization.MapCodec;

import java.util.function.BiConsumer;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;

public final class FluidControlsClient {
	private FluidControlsClient() {
	}

	public static void registerItemModels(BiConsumer<Identifier, MapCodec<? extends ItemModel.Unbaked>> registrar) {
		registrar.accept(DuctEquipmentItemModel.TYPE, DuctEquipmentItemModel.MAP_CODEC);
		CursedItemVisuals.include(DuctEquipmentItemModel.TYPE);
	}

	public static void registerScreens(ClientRegistry.MenuScreenRegistrar registrar) {
		registrar.accept(CursedMenus.FLUID_DUCT_GAUGE.get(), (menu, inventory, title) -> new DuctGaugeScreen(menu, inventory, title));
	}
}

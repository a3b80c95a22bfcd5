/*
 * Registers client-side hooks for three heat-consuming machines: a screen factory for each of
 * their menus, and an item model codec for the boiler. Both methods only hand entries to a
 * registrar supplied by the caller and keep no state.
 */
package com.cytavo.client.render;

import com.hbm.client.ClientRegistry;
import com.cytavo.client.CursedItemVisuals;
import com.cytavo.client.gui.HPBoilerScreen;
import com.cytavo.client.gui.RTGBlastFurnaceScreen;
import com.cytavo.client.gui.RTGHeaterScreen;
import com.cytavo.inventory.container.CursedMenus;
import com.mojang.serialization.MapCodec;

import java.util.function.BiConsumer;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;

public final class HeatConsumerClient {
    /**
     * The private constructor stops this holder of static registration methods from being
     * instantiated.
     */
    private HeatConsumerClient() {
    }

    /** Binds the screens for the heat consumer machines' menus. */
    public static void registerScreens(ClientRegistry.MenuScreenRegistrar registrar) {
        // Each lambda builds a new screen from the menu, player inventory and title that the
        // registrar passes in.
        registrar.accept(CursedMenus.HEATER_RT.get(), (menu, inv, title) -> new RTGHeaterScreen(menu, inv, title));
        registrar.accept(CursedMenus.HP_BOILER.get(), (menu, inv, title) -> new HPBoilerScreen(menu, inv, title));
        registrar.accept(CursedMenus.MACHINE_DIFURNACE_RTG.get(), (menu, inv, title) -> new RTGBlastFurnaceScreen(menu, inv, title));
    }

    /**
     * Registers the HP Boiler's item model type and includes it in {@link CursedItemVisuals}.
     */
    public static void registerItemModel(BiConsumer<Identifier, MapCodec<? extends ItemModel.Unbaked>> registrar) {
        Identifier type = Identifier.parse("cytavo:hp_boiler");
        registrar.accept(type, HPBoilerItemModel.MAP_CODEC);
        // The identifier registered with the codec is also passed to include, so both calls stay
        // tied to one value.
        CursedItemVisuals.include(type);
    }

}

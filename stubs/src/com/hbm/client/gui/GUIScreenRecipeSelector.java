// Stand-in for the host mod (com.hbm): com.hbm.client.gui.GUIScreenRecipeSelector, written from the addon's callers.
package com.hbm.client.gui;

import com.hbm.inventory.recipes.loader.SimpleGenericRecipes;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;

import org.jspecify.annotations.Nullable;

/** The recipe selection screen. */
public final class GUIScreenRecipeSelector {
    private GUIScreenRecipeSelector() {
    }

    /**
     * Opens the selector over the previous screen; the callback gets the chosen recipe name (null
     * for none).
     */
    public static void openSelector(SimpleGenericRecipes<?> recipes, BlockPos pos, @Nullable String selection, int index,
            @Nullable String pool, Screen previous, SelectionCallback callback) {
    }

    @FunctionalInterface
    public interface SelectionCallback {
        void selected(BlockPos pos, int index, @Nullable String selection);
    }
}

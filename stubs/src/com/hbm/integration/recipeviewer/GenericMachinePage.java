// Stand-in for the host mod (com.hbm): com.hbm.integration.recipeviewer.GenericMachinePage, written from the addon's callers.
package com.hbm.integration.recipeviewer;

import com.hbm.inventory.recipes.loader.GenericRecipe;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.item.ItemStack;

/** The page of a generic machine's recipe set. */
public class GenericMachinePage<T extends GenericRecipe> extends TablePage<T> {
    public GenericMachinePage(Identifier id, Class<T> rowType) {
        super(id, rowType);
    }

    /** Whether the recipe is a secret one. */
    public static boolean isSecret(GenericRecipe recipe) {
        return false;
    }

    /** Fills the slot with the weighted output, showing the chances. */
    public static void outputSlot(PageSlot slot, WeightedList<ItemStack> output) {
    }

    @Override
    public Component title() {
        return Component.literal(id().toString());
    }

    @Override
    public ItemStack icon() {
        return ItemStack.EMPTY;
    }

    @Override
    public List<T> rows() {
        return List.of();
    }

    @Override
    public List<ItemStack> catalysts() {
        return List.of();
    }

    @Override
    public void layout(T row, PageLayout page) {
    }

    @Override
    public void draw(T row, GuiGraphicsExtractor graphics) {
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.integration.recipeviewer.RTGPage, written from the addon's callers.
package com.hbm.integration.recipeviewer;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** The RTG pellet decay page. */
public class RTGPage extends TablePage<RTGPage.Recipe> {
    public RTGPage() {
        super(Identifier.fromNamespaceAndPath("hbm", "rtg"), Recipe.class);
    }

    @Override
    public Component title() {
        return Component.translatable("container.rtg");
    }

    @Override
    public ItemStack icon() {
        return ItemStack.EMPTY;
    }

    @Override
    public List<Recipe> rows() {
        return List.of();
    }

    @Override
    public List<ItemStack> catalysts() {
        return List.of();
    }

    @Override
    public void layout(Recipe recipe, PageLayout page) {
    }

    @Override
    public void draw(Recipe recipe, GuiGraphicsExtractor graphics) {
    }

    /** A pellet and what it decays into. */
    public record Recipe(ItemStack pellet, ItemStack depleted) {
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.integration.recipeviewer.RecipePage, written from the addon's callers.
package com.hbm.integration.recipeviewer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * A loader-neutral recipe viewer page (JEI and REI both show it): one row per recipe of the row
 * type.
 */
public abstract class RecipePage<T> {
    private final Identifier id;
    private final Class<T> rowType;

    protected RecipePage(Identifier id, Class<T> rowType) {
        this.id = id;
        this.rowType = rowType;
    }

    public Identifier id() {
        return id;
    }

    public Class<T> rowType() {
        return rowType;
    }

    public abstract Component title();

    public abstract ItemStack icon();

    public abstract List<T> rows();

    /** A stable id of the row. */
    public abstract Identifier rowId(T row);

    /** The machines shown as making the recipes. */
    public abstract List<ItemStack> catalysts();

    /** Whether the row is left out of the viewer. */
    public boolean hidden(T row) {
        return false;
    }

    /** Which slots item lookups ("recipes for", "uses of") match. */
    public LookupFilter lookupFilter() {
        return LookupFilter.ALL;
    }

    public abstract void layout(T row, PageLayout page);

    public abstract void draw(T row, GuiGraphicsExtractor graphics);

    public void tooltip(T row, double mouseX, double mouseY, Consumer<Component> output) {
    }

    /** Chooses the slots an item lookup matches. */
    @FunctionalInterface
    public interface LookupFilter {
        LookupFilter ALL = _ -> true;

        boolean matches(PageSlot slot);
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.integration.recipeviewer.TablePage, written from the addon's callers.
package com.hbm.integration.recipeviewer;

import net.minecraft.resources.Identifier;

/** A page whose rows are a recipe table; row ids are derived from the row index. */
public abstract class TablePage<T> extends RecipePage<T> {
    protected TablePage(Identifier id, Class<T> rowType) {
        super(id, rowType);
    }

    @Override
    public Identifier rowId(T row) {
        return PageIds.derived(id(), Integer.toString(rows().indexOf(row)));
    }
}

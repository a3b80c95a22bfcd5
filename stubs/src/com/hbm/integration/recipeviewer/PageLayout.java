// Stand-in for the host mod (com.hbm): com.hbm.integration.recipeviewer.PageLayout, written from the addon's callers.
package com.hbm.integration.recipeviewer;

/** Places a row's slots on the page panel. */
public interface PageLayout {
    PageSlot input(int x, int y);

    PageSlot output(int x, int y);

    PageSlot catalyst(int x, int y);

    /** A slot shown but not matched by lookups. */
    PageSlot display(int x, int y);

    /** An invisible input slot that lookups match (e.g. a fluid drawn as a gauge). */
    PageSlot lookupInput();

    /** An invisible output slot that lookups match. */
    PageSlot lookupOutput();
}

// Stand-in for the host mod (com.hbm): com.hbm.integration.recipeviewer.RecipePage, written from the addon's callers.
package com.hbm.integration.recipeviewer;

public class RecipePage<T> {
    public static class LookupFilter {
    }
}

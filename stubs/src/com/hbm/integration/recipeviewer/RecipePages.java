// Stand-in for the host mod (com.hbm): com.hbm.integration.recipeviewer.RecipePages, written from the addon's callers.
package com.hbm.integration.recipeviewer;

public class RecipePages {
}

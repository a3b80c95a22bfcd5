// Stand-in for the host mod (com.hbm): com.hbm.integration.recipeviewer.TablePage, written from the addon's callers.
package com.hbm.integration.recipeviewer;

public class TablePage<T> {
}

// Stand-in for the host mod (com.hbm): com.hbm.client.gui.GUIScreenRecipeSelector, written from the addon's callers.
package com.hbm.client.gui;

public class GUIScreenRecipeSelector {
}

// Stand-in for the host mod (com.hbm): com.hbm.integration.recipeviewer.RTGPage, written from the addon's callers.
package com.hbm.integration.recipeviewer;

public class RTGPage {
}

// Stand-in for the host mod (com.hbm): com.hbm.integration.recipeviewer.PageIds, written from the addon's callers.
package com.hbm.integration.recipeviewer;

import net.minecraft.resources.Identifier;

/** Row ids under a page id. */
public final class PageIds {
    private PageIds() {
    }

    /** "ns:page/suffix" for page "ns:page". */
    public static Identifier derived(Identifier page, String suffix) {
        return page.withPath(page.getPath() + "/" + suffix);
    }
}

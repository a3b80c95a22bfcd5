// Stand-in for the host mod (com.hbm): com.hbm.util.LocalBlockIndex, written from the addon's callers.
package com.hbm.util;

/** The index of a block within a 16³ section: y, then z, then x. */
public final class LocalBlockIndex {
    private LocalBlockIndex() {
    }

    public static int pack(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
    }
}

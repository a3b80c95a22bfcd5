// Stand-in for the host mod (com.hbm): com.hbm.blocks.multiblock.CellBuckets, written from the addon's callers.
package com.hbm.blocks.multiblock;

public class CellBuckets {
    public static class Plain {
    }
}

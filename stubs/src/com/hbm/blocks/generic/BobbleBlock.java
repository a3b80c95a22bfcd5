// Stand-in for the host mod (com.hbm): com.hbm.blocks.generic.BobbleBlock, written from the addon's callers.
package com.hbm.blocks.generic;

public class BobbleBlock {
    public interface Bobble {
    }
    public static class BobbleType {
    }
}

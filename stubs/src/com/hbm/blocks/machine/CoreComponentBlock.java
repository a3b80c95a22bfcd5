// Stand-in for the host mod (com.hbm): com.hbm.blocks.machine.CoreComponentBlock, written from the addon's callers.
package com.hbm.blocks.machine;

public class CoreComponentBlock {
    public static class Kind {
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.blocks.TickingEntityBlock, written from the addon's callers.
package com.hbm.blocks;

public interface TickingEntityBlock {
}

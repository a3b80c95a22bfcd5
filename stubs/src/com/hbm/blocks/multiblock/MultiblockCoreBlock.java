// Stand-in for the host mod (com.hbm): com.hbm.blocks.multiblock.MultiblockCoreBlock, written from the addon's callers.
package com.hbm.blocks.multiblock;

public class MultiblockCoreBlock {
}

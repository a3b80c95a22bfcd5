// Stand-in for the host mod (com.hbm): com.hbm.blocks.multiblock.MultiblockCellBlock, written from the addon's callers.
package com.hbm.blocks.multiblock;

public class MultiblockCellBlock {
}

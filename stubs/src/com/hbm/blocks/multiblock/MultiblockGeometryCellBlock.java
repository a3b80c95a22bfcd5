// Stand-in for the host mod (com.hbm): com.hbm.blocks.multiblock.MultiblockGeometryCellBlock, written from the addon's callers.
package com.hbm.blocks.multiblock;

public class MultiblockGeometryCellBlock {
}

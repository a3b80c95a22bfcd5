// Stand-in for the host mod (com.hbm): com.hbm.blocks.ModBlocks, written from the addon's callers.
package com.hbm.blocks;

public class ModBlocks {
}

// Stand-in for the host mod (com.hbm): com.hbm.blocks.generic.WasteEarthBlock, written from the addon's callers.
package com.hbm.blocks.generic;

import net.minecraft.world.level.block.Block;

/** Irradiated earth. */
public class WasteEarthBlock extends Block {
    public WasteEarthBlock(Properties properties) {
        super(properties);
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.blocks.machine.HeatBoilerBlock, written from the addon's callers.
package com.hbm.blocks.machine;

import net.minecraft.world.level.block.Block;

/** A heat-driven boiler. */
public class HeatBoilerBlock extends Block {
    public HeatBoilerBlock(Properties properties) {
        super(properties);
    }
}

// Stand-in for Minecraft: net.minecraft.world.level.block.TallGrassBlock, written from the addon's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * No bonemeal growth and a full-block shape here, unlike vanilla tall grass.
 */
public class TallGrassBlock extends VegetationBlock {
    public TallGrassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}

// Stand-in for Minecraft: net.minecraft.world.level.block.LeavesBlock, written from the addon's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Has no DISTANCE, PERSISTENT or WATERLOGGED properties and doesn't decay, unlike Minecraft's
 * leaves.
 */
public class LeavesBlock extends Block {
    public LeavesBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}

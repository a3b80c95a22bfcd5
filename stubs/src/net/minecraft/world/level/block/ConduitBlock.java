// Stand-in for Minecraft: net.minecraft.world.level.block.ConduitBlock, written from the addon's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Has no WATERLOGGED property and no block entity, unlike Minecraft's conduit.
 */
public class ConduitBlock extends Block {
    public ConduitBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}

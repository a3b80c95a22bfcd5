// Stand-in for Minecraft: net.minecraft.world.level.block.InfestedBlock, written from the addon's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Takes no host block, unlike Minecraft's constructor, which pairs it with the block it hides in.
 */
public class InfestedBlock extends Block {
    public InfestedBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}

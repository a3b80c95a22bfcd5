// Stand-in for Minecraft: net.minecraft.world.level.block.TransparentBlock, written from the addon's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Extends Block directly, so skipRendering stays false, unlike vanilla, which hides faces between
 * like blocks.
 */
public class TransparentBlock extends Block {
    public TransparentBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}

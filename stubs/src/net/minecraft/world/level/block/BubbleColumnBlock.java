// Stand-in for Minecraft: net.minecraft.world.level.block.BubbleColumnBlock, written from the addon's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Has no DRAG_DOWN property and pushes no entities, unlike Minecraft's bubble column.
 */
public class BubbleColumnBlock extends Block {
    public BubbleColumnBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}

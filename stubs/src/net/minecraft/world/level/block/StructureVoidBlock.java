// Stand-in for Minecraft: net.minecraft.world.level.block.StructureVoidBlock, written from the addon's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Keeps the full-block shape and MODEL render shape here, unlike vanilla's invisible structure
 * void.
 */
public class StructureVoidBlock extends Block {
    public StructureVoidBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}

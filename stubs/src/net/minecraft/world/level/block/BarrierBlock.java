// Stand-in for Minecraft: net.minecraft.world.level.block.BarrierBlock, written from the addon's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Nothing is overridden here; the game's barrier renders invisible and can be waterlogged.
 */
public class BarrierBlock extends Block {
    public BarrierBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}

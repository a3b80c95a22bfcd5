// Stand-in for Minecraft: net.minecraft.world.level.block.AbstractSkullBlock, written from the addon's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class AbstractSkullBlock extends Block {
    /**
     * Takes only properties here; the game's constructor also takes the skull type.
     */
    public AbstractSkullBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}

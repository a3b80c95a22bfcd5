// Stand-in for Minecraft: net.minecraft.world.level.block.AbstractChestBlock, written from the addon's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class AbstractChestBlock extends Block {
    /**
     * Takes only properties here; the game's constructor also takes a supplier of the chest block
     * entity type.
     */
    public AbstractChestBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}

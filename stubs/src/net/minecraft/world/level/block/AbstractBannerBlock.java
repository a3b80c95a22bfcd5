// Stand-in for Minecraft: net.minecraft.world.level.block.AbstractBannerBlock, written from the addon's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class AbstractBannerBlock extends Block {
    /**
     * Takes only properties here; the game's constructor also takes the banner's dye colour.
     */
    public AbstractBannerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}

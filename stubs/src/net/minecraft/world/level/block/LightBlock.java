// Stand-in for Minecraft: net.minecraft.world.level.block.LightBlock, written from the addon's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Has no LEVEL or WATERLOGGED property, unlike Minecraft's light block.
 */
public class LightBlock extends Block {
    public LightBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}

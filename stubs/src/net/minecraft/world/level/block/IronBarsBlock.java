// Stand-in for Minecraft: net.minecraft.world.level.block.IronBarsBlock, written from the addon's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Has no side connection or waterlogged properties, unlike Minecraft's iron bars.
 */
public class IronBarsBlock extends Block {
    public IronBarsBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}

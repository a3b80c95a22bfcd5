// Stand-in for Minecraft: net.minecraft.world.level.block.DecoratedPotBlock, written from the addon's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Has no facing, cracked or waterlogged properties and no block entity, unlike Minecraft's
 * decorated pot.
 */
public class DecoratedPotBlock extends Block {
    public DecoratedPotBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}

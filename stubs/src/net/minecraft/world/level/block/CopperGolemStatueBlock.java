// Stand-in for Minecraft: net.minecraft.world.level.block.CopperGolemStatueBlock, written from the addon's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CopperGolemStatueBlock extends Block {
    public CopperGolemStatueBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}

// Stand-in for Minecraft: net.minecraft.world.level.block.EndPortalBlock, written from the addon's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Entities inside are sent nowhere, unlike Minecraft's end portal.
 */
public class EndPortalBlock extends Block {
    public EndPortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}

// Stand-in for Minecraft: net.minecraft.world.level.block.EndGatewayBlock, written from the addon's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Has no block entity and teleports nothing, unlike Minecraft's end gateway.
 */
public class EndGatewayBlock extends Block {
    public EndGatewayBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}

// Stand-in for Minecraft: net.minecraft.world.level.block.ShulkerBoxBlock, written from the addon's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Not an EntityBlock in this stub, so hasBlockEntity gives false, unlike vanilla shulker boxes.
 */
public class ShulkerBoxBlock extends Block {
    public ShulkerBoxBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}

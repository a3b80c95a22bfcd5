// Stand-in for the host mod (com.hbm): com.hbm.platform.Platform, written from the addon's callers.
package com.hbm.platform;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModLoader;

/** Loader-neutral helpers. */
public final class Platform {
    private Platform() {
    }

    public static boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId) || ModLoader.isLoaded(modId);
    }

    /** Whether the item may go into container items (shulker boxes, bundles). */
    public static boolean canFitInsideContainerItems(ItemStack stack) {
        return stack.getItem().canFitInsideContainerItems();
    }

    /** Whether the player's tool gets the block's drops. */
    public static boolean canHarvestBlock(Level level, BlockPos pos, BlockState state, Player player) {
        return player.hasCorrectToolForDrops(state);
    }

    /** Whether fire burns the block away (its burn odds are above 0). */
    public static boolean isFlammable(Level level, BlockPos pos, BlockState state, Direction face) {
        return ((FireBlock) Blocks.FIRE).getBurnOdds(state) > 0;
    }

    /** How readily the block catches fire from a neighbour (fire's ignite odds). */
    public static int igniteOdds(Level level, BlockPos pos, BlockState state, Direction face) {
        return ((FireBlock) Blocks.FIRE).getIgniteOdds(state);
    }

    /** A menu provider whose opening carries extra data to the client. */
    public record DataMenu(MenuProvider provider, Object data) implements MenuProvider {
        @Override
        public Component getDisplayName() {
            return provider.getDisplayName();
        }

        @Override
        public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
            return provider.createMenu(id, inventory, player);
        }
    }
}

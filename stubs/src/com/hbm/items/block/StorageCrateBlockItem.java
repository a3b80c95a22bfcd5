// Stand-in for the host mod (com.hbm): com.hbm.items.block.StorageCrateBlockItem, written from the addon's callers.
package com.hbm.items.block;

import com.hbm.inventory.ItemStackContainer;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/** A storage crate as an item: its contents travel with it (DataComponents.CONTAINER). */
public class StorageCrateBlockItem extends BlockItem {
    public StorageCrateBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    /** Whether the player may open the crate in hand (spectators may not). */
    public static boolean canOpen(Player player, ItemStack crate) {
        return !player.isSpectator() && crate.getItem() instanceof StorageCrateBlockItem;
    }

    /** Where the crate's contents are kept: its CONTAINER component. Null for a stack that is no crate. */
    public static ItemStackContainer.Store storage(ServerLevel level, ItemStack crate) {
        if (!(crate.getItem() instanceof StorageCrateBlockItem)) return null;
        return new ItemStackContainer.Store() {
            @Override
            public ItemContainerContents read(ItemStack stack) {
                return stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
            }

            @Override
            public void write(ItemStack stack, ItemContainerContents contents) {
                stack.set(DataComponents.CONTAINER, contents);
            }
        };
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> adder, TooltipFlag flag) {
        long items = stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).stream().filter(item -> !item.isEmpty()).count();
        if (items > 0) adder.accept(Component.translatable("desc.crate.items", items).withStyle(ChatFormatting.GRAY));
    }
}

// Stand-in for NeoForge: net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent, written from the addon's callers.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

/** Posted on the mod buses once at load (after the registries); its calls attach providers to capabilities. */
public final class RegisterCapabilitiesEvent extends Event {
    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        if (blocks.length == 0) {
            throw new IllegalArgumentException("No blocks given");
        }
        for (Block block : blocks) {
            capability.addProvider(block, provider);
        }
    }

    /** The provider answers for block entities of the type, with the block entity and the context. */
    @SuppressWarnings("unchecked")
    public <T, C, B extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<B> type,
                                                                 ICapabilityProvider<? super B, C, T> provider) {
        capability.addProvider(type, (blockEntity, context) -> provider.getCapability((B) blockEntity, context));
    }

    public <T, C> void registerItem(ItemCapability<T, C> capability, ICapabilityProvider<ItemStack, C, T> provider, ItemLike... items) {
        // An empty list of items registers nothing and raises no error here, unlike NeoForge,
        // which throws, as registerBlock does above for blocks.
        for (ItemLike item : items) {
            capability.addProvider(item.asItem(), provider);
        }
    }
}

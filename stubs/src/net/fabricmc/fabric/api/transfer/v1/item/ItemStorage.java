// Stand-in for Fabric: net.fabricmc.fabric.api.transfer.v1.item.ItemStorage, written from the addon's callers.
package net.fabricmc.fabric.api.transfer.v1.item;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;

/** The item storages of blocks, by side; block entities that are containers answer out of the box. */
public final class ItemStorage {
    public static final BlockApiLookup<Storage<ItemVariant>, Direction> SIDED =
            BlockApiLookup.get(Identifier.fromNamespaceAndPath("fabric", "sided_item_storage"), storageClass(), Direction.class);

    static {
        // Only block entities that are containers answer here; Fabric also joins double chests and
        // asks WorldlyContainerHolder blocks.
        SIDED.registerFallback((level, pos, state, blockEntity, side) ->
                blockEntity instanceof Container container ? ContainerStorage.of(container, side) : null);
    }

    private ItemStorage() {
    }

    @SuppressWarnings("unchecked")
    private static Class<Storage<ItemVariant>> storageClass() {
        return (Class<Storage<ItemVariant>>) (Class<?>) Storage.class;
    }
}

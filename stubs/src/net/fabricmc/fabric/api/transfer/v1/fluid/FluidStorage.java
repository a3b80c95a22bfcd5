// Stand-in for Fabric: net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage, written from the addon's callers.
package net.fabricmc.fabric.api.transfer.v1.fluid;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.lookup.v1.item.ItemApiLookup;
import net.fabricmc.fabric.api.transfer.v1.context.ContainerItemContext;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StoragePreconditions;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** The fluid storages of blocks (by side) and of items; amounts in droplets, 81000 to the bucket. */
public final class FluidStorage {
    private static final long BUCKET = 81000L;

    /** Fluid storages of blocks, by the side asked from (null: no side). */
    public static final BlockApiLookup<Storage<FluidVariant>, Direction> SIDED =
            BlockApiLookup.get(Identifier.fromNamespaceAndPath("fabric", "sided_fluid_storage"), storageClass(), Direction.class);

    /** Fluid storages of items in a context; buckets answer out of the box. */
    public static final ItemApiLookup<Storage<FluidVariant>, ContainerItemContext> ITEM =
            ItemApiLookup.get(Identifier.fromNamespaceAndPath("fabric", "fluid_storage"), storageClass(), ContainerItemContext.class);

    static {
        // Any BucketItem answers here, fish buckets included, so such a bucket gives up a bucket
        // of water and becomes an empty bucket; Fabric answers only the empty bucket and each
        // fluid's own bucket item.
        ITEM.registerFallback((stack, context) -> stack.getItem() instanceof BucketItem ? new BucketStorage(context) : null);
    }

    private FluidStorage() {
    }

    @SuppressWarnings("unchecked")
    private static Class<Storage<FluidVariant>> storageClass() {
        return (Class<Storage<FluidVariant>>) (Class<?>) Storage.class;
    }

    /**
     * A bucket in its context: a full one gives its bucket of fluid and becomes an empty bucket, an empty
     * one takes a bucket of a fluid that has a bucket item and becomes that item. Only whole buckets move.
     */
    private record BucketStorage(ContainerItemContext context) implements SingleSlotStorage<FluidVariant> {
        private Fluid content() {
            return context.getItemVariant().getItem() instanceof BucketItem bucket ? bucket.getContent() : Fluids.EMPTY;
        }

        @Override
        public long insert(FluidVariant resource, long maxAmount, TransactionContext transaction) {
            StoragePreconditions.notBlankNotNegative(resource, maxAmount);
            if (maxAmount < BUCKET || !isResourceBlank() || !resource.getComponentsPatch().isEmpty()) {
                return 0;
            }
            Item full = resource.getFluid().getBucket();
            if (!(full instanceof BucketItem bucket) || bucket.getContent() != resource.getFluid()) {
                return 0;
            }
            return context.exchange(ItemVariant.of(full), 1, transaction) == 1 ? BUCKET : 0;
        }

        @Override
        public long extract(FluidVariant resource, long maxAmount, TransactionContext transaction) {
            StoragePreconditions.notBlankNotNegative(resource, maxAmount);
            if (maxAmount < BUCKET || isResourceBlank() || !resource.equals(getResource())) {
                return 0;
            }
            return context.exchange(ItemVariant.of(Items.BUCKET), 1, transaction) == 1 ? BUCKET : 0;
        }

        @Override
        public boolean isResourceBlank() {
            return content() == Fluids.EMPTY;
        }

        @Override
        public FluidVariant getResource() {
            return FluidVariant.of(content());
        }

        @Override
        public long getAmount() {
            return isResourceBlank() ? 0 : BUCKET;
        }

        @Override
        public long getCapacity() {
            return BUCKET;
        }
    }
}

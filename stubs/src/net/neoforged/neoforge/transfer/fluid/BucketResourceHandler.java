// Stand-in for NeoForge: net.neoforged.neoforge.transfer.fluid.BucketResourceHandler, written from the addon's callers.
package net.neoforged.neoforge.transfer.fluid;

import java.util.Objects;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * A bucket as a one-tank fluid handler: a full bucket gives its 1000 mB and becomes an empty bucket, an
 * empty one takes 1000 mB of a fluid that has a bucket item and becomes that item. Only whole buckets move.
 */
public final class BucketResourceHandler implements ResourceHandler<FluidResource> {
    private static final int BUCKET = 1000;

    private final ItemAccess access;

    public BucketResourceHandler(ItemAccess access) {
        this.access = access;
    }

    private Fluid content() {
        return access.getResource().getItem() instanceof BucketItem bucket ? bucket.getContent() : Fluids.EMPTY;
    }

    /** The full bucket of the resource, or null when it has none. */
    private static Item bucketOf(FluidResource resource) {
        Item full = resource.getFluid().getBucket();
        return resource.getComponentsPatch().isEmpty() && full instanceof BucketItem bucket && bucket.getContent() == resource.getFluid()
                ? full : null;
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public FluidResource getResource(int index) {
        Objects.checkIndex(index, 1);
        return FluidResource.of(content());
    }

    @Override
    public long getAmountAsLong(int index) {
        Objects.checkIndex(index, 1);
        return content() == Fluids.EMPTY ? 0 : BUCKET;
    }

    @Override
    public long getCapacityAsLong(int index, FluidResource resource) {
        Objects.checkIndex(index, 1);
        return resource.isEmpty() || bucketOf(resource) != null ? BUCKET : 0;
    }

    @Override
    public boolean isValid(int index, FluidResource resource) {
        Objects.checkIndex(index, 1);
        return !resource.isEmpty() && bucketOf(resource) != null;
    }

    @Override
    public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
        Objects.checkIndex(index, 1);
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        Item full = bucketOf(resource);
        if (amount < BUCKET || full == null || content() != Fluids.EMPTY || !(access.getResource().getItem() instanceof BucketItem)) {
            return 0;
        }
        return access.exchange(ItemResource.of(full), 1, transaction) == 1 ? BUCKET : 0;
    }

    @Override
    public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
        Objects.checkIndex(index, 1);
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        if (amount < BUCKET || content() == Fluids.EMPTY || !resource.equals(getResource(0))) {
            return 0;
        }
        return access.exchange(ItemResource.of(Items.BUCKET), 1, transaction) == 1 ? BUCKET : 0;
    }
}

// Stand-in for Fabric: net.fabricmc.fabric.api.transfer.v1.context.ContainerItemContext, written from the callers (the host's Caps).
package net.fabricmc.fabric.api.transfer.v1.context;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.StoragePreconditions;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.world.item.ItemStack;

/**
 * Where an item that holds something (a bucket, a tank item) sits, so that a change of its contents can
 * swap the item in its slot.
 */
public final class ContainerItemContext {
    private final SingleSlotStorage<ItemVariant> mainSlot;

    private ContainerItemContext(SingleSlotStorage<ItemVariant> mainSlot) {
        this.mainSlot = mainSlot;
    }

    /** A context of a copy of the stack that can't change: exchanges in it fail, so it only answers queries. */
    public static ContainerItemContext withConstant(ItemStack stack) {
        return new ContainerItemContext(new ConstantSlot(ItemVariant.of(stack), stack.getCount()));
    }

    /** A context of the item in the slot; exchanges take from the slot and put the new item back into it. */
    public static ContainerItemContext ofSingleSlot(SingleSlotStorage<ItemVariant> slot) {
        return new ContainerItemContext(slot);
    }

    public ItemVariant getItemVariant() {
        return mainSlot.getResource();
    }

    /**
     * Swaps up to maxAmount of the held item for the new variant; returns how many were swapped. A swap
     * counts only when the new item fits where the old one was taken from.
     */
    public long exchange(ItemVariant newVariant, long maxAmount, TransactionContext transaction) {
        StoragePreconditions.notBlankNotNegative(newVariant, maxAmount);
        if (getItemVariant().isBlank()) {
            return 0;
        }
        try (Transaction swap = transaction.openNested()) {
            long taken = mainSlot.extract(getItemVariant(), maxAmount, swap);
            if (taken > 0 && mainSlot.insert(newVariant, taken, swap) == taken) {
                swap.commit();
                return taken;
            }
        }
        return 0;
    }

    private record ConstantSlot(ItemVariant variant, long amount) implements SingleSlotStorage<ItemVariant> {
        @Override
        public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            return 0;
        }

        @Override
        public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            return 0;
        }

        @Override
        public boolean isResourceBlank() {
            return variant.isBlank();
        }

        @Override
        public ItemVariant getResource() {
            return variant;
        }

        @Override
        public long getAmount() {
            return amount;
        }

        @Override
        public long getCapacity() {
            return amount;
        }
    }
}

// Stand-in for Fabric: net.fabricmc.fabric.api.transfer.v1.storage.StorageView, written from the addon's callers.
package net.fabricmc.fabric.api.transfer.v1.storage;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

/** One resource and amount held in a storage; amounts are in the storage's unit (droplets for fluids). */
public interface StorageView<T> {
    /** Extracts up to maxAmount of the resource from this view; returns the amount extracted. */
    long extract(T resource, long maxAmount, TransactionContext transaction);

    boolean isResourceBlank();

    T getResource();

    long getAmount();

    long getCapacity();
}

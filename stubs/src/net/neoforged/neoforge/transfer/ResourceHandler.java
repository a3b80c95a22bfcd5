// Stand-in for NeoForge: net.neoforged.neoforge.transfer.ResourceHandler, written from the addon's callers.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Indexed slots of resources (tanks of a fluid handler, for example) that take and give within a
 * transaction; amounts in the resource's unit (millibuckets for fluids).
 */
public interface ResourceHandler<T extends Resource> {
    int size();

    /** The resource at the index, the empty resource when there is none. */
    T getResource(int index);

    long getAmountAsLong(int index);

    /** How much of the resource the index could hold. */
    long getCapacityAsLong(int index, T resource);

    /** Whether the index could hold the resource at all. */
    boolean isValid(int index, T resource);

    /** Inserts up to amount of the (non-empty) resource at the index; returns the amount inserted. */
    int insert(int index, T resource, int amount, TransactionContext transaction);

    /** Extracts up to amount of the (non-empty) resource from the index; returns the amount extracted. */
    int extract(int index, T resource, int amount, TransactionContext transaction);
}

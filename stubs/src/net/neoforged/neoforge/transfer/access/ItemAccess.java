// Stand-in for NeoForge: net.neoforged.neoforge.transfer.access.ItemAccess, written from the callers (the item capability of buckets).
package net.neoforged.neoforge.transfer.access;

import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** Where an item that holds something sits, so that a change of its contents can swap the item. */
public interface ItemAccess {
    ItemResource getResource();

    /** Swaps up to amount of the held item for the new one; returns how many were swapped. */
    int exchange(ItemResource newResource, int amount, TransactionContext transaction);
}

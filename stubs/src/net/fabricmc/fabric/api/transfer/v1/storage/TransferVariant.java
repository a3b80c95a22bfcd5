// Stand-in for Fabric: net.fabricmc.fabric.api.transfer.v1.storage.TransferVariant, written from the addon's callers.
package net.fabricmc.fabric.api.transfer.v1.storage;

/** What a storage holds, without an amount: a fluid or an item with its component changes. */
public interface TransferVariant<O> {
    /** Whether this is the variant of nothing (the empty fluid, air). */
    boolean isBlank();
}

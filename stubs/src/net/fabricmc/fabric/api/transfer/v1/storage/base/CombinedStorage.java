// Stand-in for Fabric: net.fabricmc.fabric.api.transfer.v1.storage.base.CombinedStorage, written from the addon's callers.
package net.fabricmc.fabric.api.transfer.v1.storage.base;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StoragePreconditions;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

/** Several storages as one: inserts and extracts go through the parts in order until the amount is met. */
public class CombinedStorage<T, S extends Storage<T>> implements Storage<T> {
    /**
     * Private here, whereas Fabric's CombinedStorage exposes parts as a public field.
     */
    private final List<S> parts;

    public CombinedStorage(List<S> parts) {
        this.parts = parts;
    }

    @Override
    public boolean supportsInsertion() {
        for (S part : parts) {
            if (part.supportsInsertion()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public long insert(T resource, long maxAmount, TransactionContext transaction) {
        StoragePreconditions.notNegative(maxAmount);
        long inserted = 0;
        for (S part : parts) {
            if (inserted >= maxAmount) {
                break;
            }
            inserted += part.insert(resource, maxAmount - inserted, transaction);
        }
        return inserted;
    }

    @Override
    public boolean supportsExtraction() {
        for (S part : parts) {
            if (part.supportsExtraction()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public long extract(T resource, long maxAmount, TransactionContext transaction) {
        StoragePreconditions.notNegative(maxAmount);
        long extracted = 0;
        for (S part : parts) {
            if (extracted >= maxAmount) {
                break;
            }
            extracted += part.extract(resource, maxAmount - extracted, transaction);
        }
        return extracted;
    }

    /** The views of every part, in order. */
    @Override
    public Iterator<StorageView<T>> iterator() {
        // The views are gathered into a list when iteration starts, so views added to a part later
        // are not seen; Fabric's CombinedStorage walks the parts lazily instead.
        List<StorageView<T>> views = new ArrayList<>();
        for (S part : parts) {
            part.iterator().forEachRemaining(views::add);
        }
        return views.iterator();
    }
}

// Stand-in for Fabric: net.fabricmc.fabric.api.transfer.v1.storage.base.FilteringStorage, written from the addon's callers.
package net.fabricmc.fabric.api.transfer.v1.storage.base;

import java.util.Iterator;

import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StoragePreconditions;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

/** A view of another storage that shows its contents and refuses insertion and extraction (the callers' one use). */
public final class FilteringStorage<T> implements Storage<T> {
    private final Storage<T> backing;

    /**
     * The constructor is private and the class final, so readOnlyOf is the only form here;
     * Fabric's FilteringStorage is meant to be subclassed, with canInsert and canExtract deciding
     * per resource.
     */
    private FilteringStorage(Storage<T> backing) {
        this.backing = backing;
    }

    /** The contents of the storage, readable but neither insertable nor extractable. */
    public static <T> Storage<T> readOnlyOf(Storage<T> backing) {
        return new FilteringStorage<>(backing);
    }

    @Override
    public boolean supportsInsertion() {
        return false;
    }

    @Override
    public long insert(T resource, long maxAmount, TransactionContext transaction) {
        StoragePreconditions.notNegative(maxAmount);
        return 0;
    }

    @Override
    public boolean supportsExtraction() {
        return false;
    }

    @Override
    public long extract(T resource, long maxAmount, TransactionContext transaction) {
        StoragePreconditions.notNegative(maxAmount);
        return 0;
    }

    @Override
    public Iterator<StorageView<T>> iterator() {
        Iterator<StorageView<T>> views = backing.iterator();
        return new Iterator<>() {
            @Override
            public boolean hasNext() {
                return views.hasNext();
            }

            @Override
            public StorageView<T> next() {
                return new ReadOnlyView<>(views.next());
            }
        };
    }

    private record ReadOnlyView<T>(StorageView<T> view) implements StorageView<T> {
        @Override
        public long extract(T resource, long maxAmount, TransactionContext transaction) {
            StoragePreconditions.notNegative(maxAmount);
            return 0;
        }

        @Override
        public boolean isResourceBlank() {
            return view.isResourceBlank();
        }

        @Override
        public T getResource() {
            return view.getResource();
        }

        @Override
        public long getAmount() {
            return view.getAmount();
        }

        @Override
        public long getCapacity() {
            return view.getCapacity();
        }
    }
}

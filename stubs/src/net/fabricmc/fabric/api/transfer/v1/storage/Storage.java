// Stand-in for Fabric: net.fabricmc.fabric.api.transfer.v1.storage.Storage, written from the addon's callers.
package net.fabricmc.fabric.api.transfer.v1.storage;

import java.util.Iterator;
import java.util.NoSuchElementException;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

/**
 * Something that holds resources and lets them be inserted and extracted within a transaction. Amounts
 * returned are what was moved; an aborted transaction undoes them.
 */
public interface Storage<T> extends Iterable<StorageView<T>> {
    default boolean supportsInsertion() {
        return true;
    }

    /** Inserts up to maxAmount of the (non-blank) resource; returns the amount inserted. */
    long insert(T resource, long maxAmount, TransactionContext transaction);

    default boolean supportsExtraction() {
        return true;
    }

    /** Extracts up to maxAmount of the (non-blank) resource; returns the amount extracted. */
    long extract(T resource, long maxAmount, TransactionContext transaction);

    /** The views of this storage, empty ones included. */
    @Override
    Iterator<StorageView<T>> iterator();

    /** The views that hold a resource with an amount above 0. */
    default Iterable<StorageView<T>> nonEmptyViews() {
        return () -> new Iterator<>() {
            private final Iterator<StorageView<T>> all = Storage.this.iterator();
            private StorageView<T> next;

            @Override
            public boolean hasNext() {
                while (next == null && all.hasNext()) {
                    StorageView<T> view = all.next();
                    if (!view.isResourceBlank() && view.getAmount() > 0) {
                        next = view;
                    }
                }
                return next != null;
            }

            @Override
            public StorageView<T> next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                StorageView<T> view = next;
                next = null;
                return view;
            }
        };
    }
}

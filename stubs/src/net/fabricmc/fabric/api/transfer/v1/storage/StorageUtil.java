// Stand-in for Fabric: net.fabricmc.fabric.api.transfer.v1.storage.StorageUtil, written from the addon's callers.
package net.fabricmc.fabric.api.transfer.v1.storage;

import java.util.function.Predicate;

import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

public final class StorageUtil {
    private StorageUtil() {
    }

    /**
     * Moves up to maxAmount of the resources that pass the filter from one storage to the other, view by
     * view: what a view gives is offered to the target, and only what the target takes is extracted.
     * Returns the amount moved; with a null transaction the move commits in its own outer transaction.
     */
    public static <T> long move(@Nullable Storage<T> from, @Nullable Storage<T> to, Predicate<T> filter, long maxAmount,
                                @Nullable TransactionContext transaction) {
        if (from == null || to == null) {
            return 0;
        }
        StoragePreconditions.notNegative(maxAmount);
        long moved = 0;
        try (Transaction iteration = Transaction.openNested(transaction)) {
            for (StorageView<T> view : from.nonEmptyViews()) {
                if (moved >= maxAmount) {
                    break;
                }
                T resource = view.getResource();
                if (!filter.test(resource)) {
                    continue;
                }
                long offered = simulateExtract(view, resource, maxAmount - moved, iteration);
                if (offered <= 0) {
                    continue;
                }
                try (Transaction step = iteration.openNested()) {
                    long accepted = to.insert(resource, offered, step);
                    if (accepted > 0 && view.extract(resource, accepted, step) == accepted) {
                        moved += accepted;
                        step.commit();
                    }
                }
            }
            iteration.commit();
        }
        return moved;
    }

    /** How much the view would give of the resource now; nothing is kept. */
    public static <T> long simulateExtract(StorageView<T> view, T resource, long maxAmount, @Nullable TransactionContext transaction) {
        try (Transaction simulation = Transaction.openNested(transaction)) {
            return view.extract(resource, maxAmount, simulation);
        }
    }
}

// Stand-in for NeoForge: net.neoforged.neoforge.transfer.ResourceHandlerUtil, written from the addon's callers.
package net.neoforged.neoforge.transfer;

import java.util.function.Predicate;

import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public final class ResourceHandlerUtil {
    private ResourceHandlerUtil() {
    }

    /**
     * Moves up to amount of the resources that pass the filter from one handler to the other, index by
     * index: what an index gives is offered to the target, and only what the target takes is extracted.
     * Returns the amount moved, within the transaction.
     */
    public static <T extends Resource> int move(ResourceHandler<T> from, ResourceHandler<T> to, Predicate<T> filter, int amount,
                                                TransactionContext transaction) {
        TransferPreconditions.checkNonNegative(amount);
        int moved = 0;
        for (int index = 0; index < from.size() && moved < amount; index++) {
            T resource = from.getResource(index);
            if (resource.isEmpty() || !filter.test(resource)) {
                continue;
            }
            int offered;
            try (Transaction simulation = Transaction.openNested(transaction)) {
                offered = from.extract(index, resource, amount - moved, simulation);
            }
            if (offered <= 0) {
                continue;
            }
            try (Transaction step = Transaction.openNested(transaction)) {
                int accepted = insert(to, resource, offered, step);
                if (accepted > 0 && from.extract(index, resource, accepted, step) == accepted) {
                    moved += accepted;
                    step.commit();
                }
            }
        }
        return moved;
    }

    /** Inserts into the indices that hold the resource already, then into the others. */
    private static <T extends Resource> int insert(ResourceHandler<T> to, T resource, int amount, TransactionContext transaction) {
        int inserted = 0;
        for (boolean stacking : new boolean[] {true, false}) {
            for (int index = 0; index < to.size() && inserted < amount; index++) {
                if (to.getResource(index).equals(resource) == stacking) {
                    inserted += to.insert(index, resource, amount - inserted, transaction);
                }
            }
        }
        return inserted;
    }
}

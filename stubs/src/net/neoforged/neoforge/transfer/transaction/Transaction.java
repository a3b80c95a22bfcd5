// Stand-in for NeoForge: net.neoforged.neoforge.transfer.transaction.Transaction, written from the addon's callers.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jspecify.annotations.Nullable;

/**
 * A transaction of the transfer API, per thread and nested; closing one that wasn't committed rolls
 * back what the journals changed within it.
 */
public final class Transaction implements TransactionContext, AutoCloseable {
    private static final ThreadLocal<List<Transaction>> OPEN = ThreadLocal.withInitial(ArrayList::new);

    private final List<Transaction> stack;
    private final int depth;
    /** Called with true (committed) or false when this transaction closes, last registered first. */
    private final List<Consumer<Boolean>> closeCallbacks = new ArrayList<>();
    /** Run after the root transaction closed; registered while it commits. */
    private final List<Runnable> rootCallbacks;
    private boolean open = true;

    private Transaction(List<Transaction> stack, List<Runnable> rootCallbacks) {
        this.stack = stack;
        this.depth = stack.size();
        this.rootCallbacks = rootCallbacks;
        stack.add(this);
    }

    /** Opens the root transaction of this thread; throws if one is open already. */
    public static Transaction openRoot() {
        List<Transaction> stack = OPEN.get();
        if (!stack.isEmpty()) {
            throw new IllegalStateException("A transaction is already open on this thread");
        }
        return new Transaction(stack, new ArrayList<>());
    }

    /** Opens a transaction nested in the parent (which must be the innermost open one), or the root when null. */
    public static Transaction openNested(@Nullable TransactionContext parent) {
        if (parent == null) {
            return openRoot();
        }
        Transaction outer = (Transaction) parent;
        outer.checkInnermost();
        return new Transaction(outer.stack, outer.rootCallbacks);
    }

    public void commit() {
        close(true);
    }

    /** Rolls the transaction back unless it was committed. */
    @Override
    public void close() {
        if (open) {
            close(false);
        }
    }

    int depth() {
        return depth;
    }

    Transaction parent() {
        return stack.get(depth - 1);
    }

    void onClose(Consumer<Boolean> callback) {
        checkOpen();
        closeCallbacks.add(callback);
    }

    void onRootClose(Runnable callback) {
        checkOpen();
        rootCallbacks.add(callback);
    }

    private void checkOpen() {
        if (!open) {
            throw new IllegalStateException("Transaction is closed");
        }
    }

    private void checkInnermost() {
        checkOpen();
        if (stack.getLast() != this) {
            throw new IllegalStateException("Transaction is not the innermost open one");
        }
    }

    private void close(boolean committed) {
        checkInnermost();
        try {
            for (int i = closeCallbacks.size() - 1; i >= 0; i--) {
                closeCallbacks.get(i).accept(committed);
            }
        } finally {
            open = false;
            stack.removeLast();
        }
        if (depth == 0) {
            for (Runnable callback : rootCallbacks) {
                callback.run();
            }
        }
    }
}

// Stand-in for Fabric: net.fabricmc.fabric.api.transfer.v1.transaction.Transaction, written from the addon's callers.
package net.fabricmc.fabric.api.transfer.v1.transaction;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * A transaction of the transfer API: the storages that change within it register close callbacks and
 * put their state back when it is aborted. Transactions are per thread and nest; closing a transaction
 * that was neither committed nor aborted aborts it.
 */
public final class Transaction implements TransactionContext, AutoCloseable {
    /**
     * A transaction keeps its opening thread's stack, and no call checks the calling thread;
     * Fabric throws when a transaction is used from a thread other than the one that opened it.
     */
    private static final ThreadLocal<Stack> STACKS = ThreadLocal.withInitial(Stack::new);

    private final Stack stack;
    private final int depth;
    private final List<CloseCallback> closeCallbacks = new ArrayList<>();
    private boolean open = true;

    private Transaction(Stack stack, int depth) {
        this.stack = stack;
        this.depth = depth;
    }

    /** Opens the outer transaction of this thread; throws if one is already open. */
    public static Transaction openOuter() {
        Stack stack = STACKS.get();
        if (stack.lifecycle != Lifecycle.NONE) {
            throw new IllegalStateException("A transaction is already open or closing on this thread");
        }
        return stack.push();
    }

    /** Opens a transaction nested in the parent, or the outer transaction when the parent is null. */
    public static Transaction openNested(@Nullable TransactionContext parent) {
        return parent == null ? openOuter() : parent.openNested();
    }

    /** Whether a transaction is open (or closing) on this thread. */
    public static boolean isOpen() {
        return getLifecycle() != Lifecycle.NONE;
    }

    public static Lifecycle getLifecycle() {
        return STACKS.get().lifecycle;
    }

    /** The innermost transaction of this thread while one is open, else null. */
    public static @Nullable TransactionContext getCurrentUnsafe() {
        Stack stack = STACKS.get();
        return stack.lifecycle == Lifecycle.OPEN ? stack.open.getLast() : null;
    }

    @Override
    public Transaction openNested() {
        checkCurrent();
        return stack.push();
    }

    @Override
    public int nestingDepth() {
        return depth;
    }

    @Override
    public Transaction getOpenTransaction(int nestingDepth) {
        if (nestingDepth < 0 || nestingDepth > depth) {
            throw new IndexOutOfBoundsException("No open transaction at depth " + nestingDepth);
        }
        return stack.open.get(nestingDepth);
    }

    @Override
    public void addCloseCallback(CloseCallback callback) {
        if (!open) {
            throw new IllegalStateException("Transaction is closed");
        }
        closeCallbacks.add(callback);
    }

    @Override
    public void addOuterCloseCallback(OuterCloseCallback callback) {
        if (!open) {
            throw new IllegalStateException("Transaction is closed");
        }
        stack.outerCallbacks.add(callback);
    }

    /**
     * Closing without a commit is the only way to abort here; Fabric's Transaction also has an
     * abort() method.
     */
    public void commit() {
        close(Result.COMMITTED);
    }

    /** Aborts the transaction unless it was committed or aborted already. */
    @Override
    public void close() {
        if (open) {
            close(Result.ABORTED);
        }
    }

    private void checkCurrent() {
        if (!open || stack.lifecycle != Lifecycle.OPEN || stack.open.getLast() != this) {
            throw new IllegalStateException("Transaction is not the innermost open transaction");
        }
    }

    private void close(Result result) {
        checkCurrent();
        stack.lifecycle = Lifecycle.CLOSING;
        try {
            // In this stub, a close callback that throws stops the remaining ones, and the same
            // holds for the outer close callbacks below; Fabric still runs the rest and rethrows
            // the failures afterwards.
            for (int i = closeCallbacks.size() - 1; i >= 0; i--) {
                closeCallbacks.get(i).onClose(this, result);
            }
        } finally {
            open = false;
            stack.open.removeLast();
            stack.lifecycle = depth == 0 ? Lifecycle.OUTER_CLOSING : Lifecycle.OPEN;
        }
        if (depth == 0) {
            try {
                for (OuterCloseCallback callback : stack.outerCallbacks) {
                    callback.afterOuterClose(result);
                }
            } finally {
                stack.outerCallbacks.clear();
                stack.lifecycle = Lifecycle.NONE;
            }
        }
    }

    public enum Lifecycle {
        /** No transaction is open. */
        NONE,
        /** A transaction is open and may be used. */
        OPEN,
        /** A transaction is running its close callbacks. */
        CLOSING,
        /** The outer transaction has closed and its outer close callbacks run. */
        OUTER_CLOSING
    }

    /** The open transactions of one thread, outermost first. */
    private static final class Stack {
        private final List<Transaction> open = new ArrayList<>();
        private final List<OuterCloseCallback> outerCallbacks = new ArrayList<>();
        private Lifecycle lifecycle = Lifecycle.NONE;

        private Transaction push() {
            Transaction transaction = new Transaction(this, open.size());
            open.add(transaction);
            lifecycle = Lifecycle.OPEN;
            return transaction;
        }
    }
}

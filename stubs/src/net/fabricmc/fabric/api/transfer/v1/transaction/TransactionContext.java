// Stand-in for Fabric: net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext, written from the addon's callers.
package net.fabricmc.fabric.api.transfer.v1.transaction;

/** An open transaction as seen by the storages that take part in it. */
public interface TransactionContext {
    /** Opens a transaction nested in this one. */
    Transaction openNested();

    /** 0 for the outer transaction, 1 for a transaction nested in it, and so on. */
    int nestingDepth();

    /** The open transaction at the given depth, this one or one of its parents. */
    Transaction getOpenTransaction(int nestingDepth);

    /** Called when this transaction closes, with its result; callbacks run in reverse order of registration. */
    void addCloseCallback(CloseCallback callback);

    /** Called after the outer transaction has closed, with its result. */
    void addOuterCloseCallback(OuterCloseCallback callback);

    enum Result {
        ABORTED,
        COMMITTED;

        /**
         * Only wasAborted is here; Fabric's Result also has wasCommitted.
         */
        public boolean wasAborted() {
            return this == ABORTED;
        }
    }

    @FunctionalInterface
    interface CloseCallback {
        void onClose(TransactionContext transaction, Result result);
    }

    @FunctionalInterface
    interface OuterCloseCallback {
        void afterOuterClose(Result result);
    }
}

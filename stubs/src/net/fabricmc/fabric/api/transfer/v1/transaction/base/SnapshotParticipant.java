// Stand-in for Fabric: net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant, written from the addon's callers.
package net.fabricmc.fabric.api.transfer.v1.transaction.base;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

/**
 * A participant that keeps one snapshot of its state per transaction level: {@link #updateSnapshots}
 * before each change, {@link #readSnapshot} when a level is aborted, and {@link #onFinalCommit} once
 * the outer transaction has committed a change.
 */
public abstract class SnapshotParticipant<T> {
    /** The snapshot taken at each nesting depth, null where none was taken. */
    private final List<T> snapshots = new ArrayList<>();

    protected abstract T createSnapshot();

    /**
     * Fabric's SnapshotParticipant also has a releaseSnapshot hook for snapshots it drops; this
     * stub has none, so dropped snapshots are simply let go.
     */
    protected abstract void readSnapshot(T snapshot);

    /** Runs after the outer transaction committed, when a change took part in it. */
    protected void onFinalCommit() {
    }

    /** Takes a snapshot for the transaction's level unless one was taken there already. */
    public void updateSnapshots(TransactionContext transaction) {
        int depth = transaction.nestingDepth();
        while (snapshots.size() <= depth) {
            snapshots.add(null);
        }
        if (snapshots.get(depth) == null) {
            T snapshot = createSnapshot();
            if (snapshot == null) {
                throw new IllegalStateException("createSnapshot returned null");
            }
            snapshots.set(depth, snapshot);
            transaction.addCloseCallback(this::onClose);
        }
    }

    private void onClose(TransactionContext transaction, TransactionContext.Result result) {
        int depth = transaction.nestingDepth();
        T snapshot = snapshots.set(depth, null);
        if (result.wasAborted()) {
            readSnapshot(snapshot);
        } else if (depth > 0) {
            // The parent keeps the older state: this level's snapshot moves up only if the parent has none.
            if (snapshots.get(depth - 1) == null) {
                snapshots.set(depth - 1, snapshot);
                transaction.getOpenTransaction(depth - 1).addCloseCallback(this::onClose);
            }
        } else {
            transaction.addOuterCloseCallback(committed -> onFinalCommit());
        }
    }
}

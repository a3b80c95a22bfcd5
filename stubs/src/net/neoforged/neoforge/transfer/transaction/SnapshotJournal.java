// Stand-in for NeoForge: net.neoforged.neoforge.transfer.transaction.SnapshotJournal, written from the addon's callers.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one snapshot of its owner's state per transaction level: {@link #updateSnapshots} before each
 * change, {@link #revertToSnapshot} when a level is rolled back, and {@link #onRootCommit} with the state
 * from before the root transaction once the root has committed a change.
 */
public abstract class SnapshotJournal<T> {
    /** The snapshot taken at each depth, null where none was taken. */
    private final List<T> snapshots = new ArrayList<>();

    protected abstract T createSnapshot();

    protected abstract void revertToSnapshot(T snapshot);

    /** Called once a snapshot is no longer needed: after it was reverted to, or when a commit drops or uses it up. */
    protected void releaseSnapshot(T snapshot) {
    }

    protected void onRootCommit(T originalState) {
    }

    /** Takes a snapshot for the transaction's level unless one was taken there already. */
    public void updateSnapshots(TransactionContext transaction) {
        Transaction level = (Transaction) transaction;
        int depth = level.depth();
        while (snapshots.size() <= depth) {
            snapshots.add(null);
        }
        if (snapshots.get(depth) == null) {
            snapshots.set(depth, createSnapshot());
            level.onClose(committed -> close(level, committed));
        }
    }

    private void close(Transaction level, boolean committed) {
        int depth = level.depth();
        T snapshot = snapshots.set(depth, null);
        if (!committed) {
            revertToSnapshot(snapshot);
            releaseSnapshot(snapshot);
        } else if (depth > 0) {
            // The parent keeps the older state: this level's snapshot moves up only if the parent has none.
            if (snapshots.get(depth - 1) == null) {
                snapshots.set(depth - 1, snapshot);
                Transaction parent = level.parent();
                parent.onClose(parentCommitted -> close(parent, parentCommitted));
            } else {
                releaseSnapshot(snapshot);
            }
        } else {
            releaseSnapshot(snapshot);
            level.onRootClose(() -> onRootCommit(snapshot));
        }
    }
}

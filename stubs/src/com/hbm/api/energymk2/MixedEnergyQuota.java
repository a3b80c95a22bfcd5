// Stand-in for the host mod (com.hbm): com.hbm.api.energymk2.MixedEnergyQuota, written from the addon's callers.
package com.hbm.api.energymk2;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;

/**
 * Reserving from a plan's quota within a transfer transaction (Fabric or NeoForge): a reservation is
 * given back when the transaction (or an enclosing one) is rolled back.
 */
public final class MixedEnergyQuota {
    private MixedEnergyQuota() {
    }

    /**
     * Reserves up to {@code amount} FE, in whole quanta, from the slot's quota for this tick. Returns the amount reserved, also added to reserved[0].
     */
    public static long reserve(MixedEnergyPlan plan, int slot, long amount, long quantum, TransactionContext transaction, long[] reserved) {
        long take = take(plan, slot, amount, quantum);
        if (take <= 0L) return 0L;
        giveBackOnAbort(transaction, plan, slot, take);
        plan.quotas[slot] -= take;
        reserved[0] += take;
        return take;
    }

    /** As {@link #reserve(MixedEnergyPlan, int, long, long, TransactionContext, long[])}, in a NeoForge transaction. */
    public static long reserve(MixedEnergyPlan plan, int slot, long amount, long quantum,
                               net.neoforged.neoforge.transfer.transaction.TransactionContext transaction, long[] reserved) {
        long take = take(plan, slot, amount, quantum);
        if (take <= 0L) return 0L;
        new SnapshotJournal<Long>() {
            protected Long createSnapshot() {
                return plan.quotas[slot];
            }

            protected void revertToSnapshot(Long snapshot) {
                plan.quotas[slot] = snapshot;
            }
        }.updateSnapshots(transaction);
        plan.quotas[slot] -= take;
        reserved[0] += take;
        return take;
    }

    private static long take(MixedEnergyPlan plan, int slot, long amount, long quantum) {
        if (slot < 0 || slot >= plan.quotas.length || amount <= 0L) return 0L;
        long take = Math.min(plan.quotas[slot], amount);
        if (quantum > 1L) take -= take % quantum;
        return take;
    }

    /** Gives the amount back if the transaction aborts, or if it commits into a parent that then aborts. */
    private static void giveBackOnAbort(TransactionContext transaction, MixedEnergyPlan plan, int slot, long amount) {
        transaction.addCloseCallback((closed, result) -> {
            if (result.wasAborted()) plan.quotas[slot] += amount;
            else if (closed.nestingDepth() > 0)
                giveBackOnAbort(closed.getOpenTransaction(closed.nestingDepth() - 1), plan, slot, amount);
        });
    }
}

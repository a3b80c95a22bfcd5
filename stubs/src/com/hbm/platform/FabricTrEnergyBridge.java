// Stand-in for the host mod (com.hbm): com.hbm.platform.FabricTrEnergyBridge, written from the addon's callers.
package com.hbm.platform;

import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;

import team.reborn.energy.api.EnergyStorage;

/** Fabric: moves energy into or out of a Team Reborn storage in its own transaction. */
public final class FabricTrEnergyBridge {
    private FabricTrEnergyBridge() {
    }

    /**
     * Inserts (or extracts) up to amount, in whole multiples of step; commits unless simulating. Returns
     * the amount moved.
     */
    public static long transfer(EnergyStorage store, long amount, long step, boolean simulate, boolean insert) {
        long wanted = step > 1L ? amount - amount % step : amount;
        if (wanted <= 0L) return 0L;
        try (Transaction transaction = Transaction.openOuter()) {
            long moved = insert ? store.insert(wanted, transaction) : store.extract(wanted, transaction);
            if (step > 1L && moved % step != 0L) return 0L;
            if (!simulate) transaction.commit();
            return moved;
        }
    }
}

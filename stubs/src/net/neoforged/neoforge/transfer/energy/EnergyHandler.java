// Stand-in for NeoForge: net.neoforged.neoforge.transfer.energy.EnergyHandler, written from the addon's callers.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** An energy buffer that moves energy within a transaction. */
public interface EnergyHandler {
    long getAmountAsLong();

    long getCapacityAsLong();

    /** Inserts up to amount; returns the amount inserted. */
    int insert(int amount, TransactionContext transaction);

    /** Extracts up to amount; returns the amount extracted. */
    int extract(int amount, TransactionContext transaction);
}

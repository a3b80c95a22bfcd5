// Stand-in for Tech Reborn Energy: team.reborn.energy.api.EnergyStorage, written from the addon's callers.
package team.reborn.energy.api;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

/** An energy buffer that moves energy within Fabric transfer transactions. */
public interface EnergyStorage {
    /** Energy storages of blocks, by the side asked from (null: no side). */
    BlockApiLookup<EnergyStorage, Direction> SIDED =
            BlockApiLookup.get(Identifier.fromNamespaceAndPath("teamreborn", "sided_energy"), EnergyStorage.class, Direction.class);

    /** Holds nothing and takes nothing. */
    EnergyStorage EMPTY = new EnergyStorage() {
        @Override
        public boolean supportsInsertion() {
            return false;
        }

        @Override
        public long insert(long maxAmount, TransactionContext transaction) {
            return 0;
        }

        @Override
        public boolean supportsExtraction() {
            return false;
        }

        @Override
        public long extract(long maxAmount, TransactionContext transaction) {
            return 0;
        }

        @Override
        public long getAmount() {
            return 0;
        }

        @Override
        public long getCapacity() {
            return 0;
        }
    };

    default boolean supportsInsertion() {
        return true;
    }

    /** Inserts up to maxAmount; returns the amount inserted. */
    long insert(long maxAmount, TransactionContext transaction);

    default boolean supportsExtraction() {
        return true;
    }

    /** Extracts up to maxAmount; returns the amount extracted. */
    long extract(long maxAmount, TransactionContext transaction);

    long getAmount();

    long getCapacity();
}

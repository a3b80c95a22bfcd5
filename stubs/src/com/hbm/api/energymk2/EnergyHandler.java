// Stand-in for the host mod (com.hbm): com.hbm.api.energymk2.EnergyHandler, written from the addon's callers.
package com.hbm.api.energymk2;

/** An energy buffer in HE: a stored amount up to a maximum, received and sent at some rate per tick. */
public interface EnergyHandler {
    long getPower();

    void setPower(long power);

    long getMaxPower();

    default long getReceiveRate() {
        return getMaxPower();
    }

    default long getSendRate() {
        return getMaxPower();
    }

    /** Whether a provider may hand power straight in, outside of a network. */
    default boolean canReceiveDirectly() {
        return true;
    }

    /** Takes what fits of {@code power} (within the receive rate); returns the rest. */
    default long transferPower(long power) {
        if (power <= 0L) return power;
        long room = Math.max(0L, getMaxPower() - getPower());
        long take = Math.min(Math.min(room, getReceiveRate()), power);
        if (take > 0L) {
            setPower(getPower() + take);
            onEnergyChanged();
        }
        return power - take;
    }

    /** Drains up to {@code power}. */
    default void usePower(long power) {
        if (power <= 0L) return;
        setPower(Math.max(0L, getPower() - power));
        onEnergyChanged();
    }

    default void onEnergyChanged() {
    }
}

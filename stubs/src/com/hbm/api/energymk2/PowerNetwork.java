// Stand-in for the host mod (com.hbm): com.hbm.api.energymk2.PowerNetwork, written from the addon's callers.
package com.hbm.api.energymk2;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Moving power from a provider to receivers. */
public final class PowerNetwork {
    private PowerNetwork() {
    }

    /**
     * Hands the provider's power straight to the receivers, split evenly within the provider's
     * send rate; what a receiver can't take goes on to the others.
     */
    public static long provideDirect(EnergyHandler provider, List<? extends EnergyHandler> receivers) {
        long budget = Math.min(provider.getPower(), provider.getSendRate());
        if (budget <= 0L || receivers.isEmpty()) return 0L;
        long sent = 0L;
        int left = receivers.size();
        for (EnergyHandler receiver : receivers) {
            long share = (budget - sent) / left--;
            if (share <= 0L && budget - sent > 0L) share = budget - sent;
            if (share <= 0L) break;
            long rest = receiver.transferPower(share);
            sent += share - rest;
        }
        if (sent > 0L) provider.usePower(sent);
        return sent;
    }

    /**
     * The mixed-energy plan of the network at the position for this tick, or null when the
     * position is on no network with foreign faces (no quota applies then).
     */
    public static MixedEnergyPlan planAt(ServerLevel level, BlockPos pos) {
        return null;
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.api.energymk2.EnergyCaps, written from the addon's callers.
package com.hbm.api.energymk2;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

/** The block lookups for machine energy, by the side asked from. */
public final class EnergyCaps {
    public static final BlockApiLookup<EnergyHandler, Direction> RECEIVER =
            BlockApiLookup.get(Identifier.fromNamespaceAndPath("hbm", "energy_receiver"), EnergyHandler.class, Direction.class);
    public static final BlockApiLookup<EnergyHandler, Direction> PROVIDER =
            BlockApiLookup.get(Identifier.fromNamespaceAndPath("hbm", "energy_provider"), EnergyHandler.class, Direction.class);

    private EnergyCaps() {
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.api.fluidmk2.FluidCaps, written from the addon's callers.
package com.hbm.api.fluidmk2;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.minecraft.resources.Identifier;

/** The block lookups for fluid endpoints, by face. */
public final class FluidCaps {
    public static final BlockApiLookup<FluidHandler, FluidFace> RECEIVER =
            BlockApiLookup.get(Identifier.fromNamespaceAndPath("hbm", "fluid_receiver"), FluidHandler.class, FluidFace.class);
    public static final BlockApiLookup<FluidHandler, FluidFace> PROVIDER =
            BlockApiLookup.get(Identifier.fromNamespaceAndPath("hbm", "fluid_provider"), FluidHandler.class, FluidFace.class);

    private FluidCaps() {
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.trait.PollutingTrait, written from the addon's callers.
package com.hbm.inventory.fluid.trait;

import com.hbm.handler.pollution.PollutionType;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/** Pollution per mB released when the fluid is spilled or burned. */
public final class PollutingTrait implements FluidTrait {
    private final Map<PollutionType, Float> spilled;
    private final Map<PollutionType, Float> burned;

    public PollutingTrait(Map<PollutionType, Float> spilled, Map<PollutionType, Float> burned) {
        this.spilled = Map.copyOf(spilled);
        this.burned = Map.copyOf(burned);
    }

    public Map<PollutionType, Float> spilled() {
        return spilled;
    }

    public Map<PollutionType, Float> burned() {
        return burned;
    }

    @Override
    public void describeDetails(Consumer<Component> info) {
        for (Map.Entry<PollutionType, Float> entry : spilled.entrySet())
            info.accept(Component.literal(entry.getKey() + ": " + entry.getValue()));
        for (Map.Entry<PollutionType, Float> entry : burned.entrySet())
            info.accept(Component.literal(entry.getKey() + ": " + entry.getValue()));
    }
}

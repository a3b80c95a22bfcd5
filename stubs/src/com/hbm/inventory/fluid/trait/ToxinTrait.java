// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.trait.ToxinTrait, written from the addon's callers.
package com.hbm.inventory.fluid.trait;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;

/** What touching or drinking the fluid does. */
public final class ToxinTrait implements FluidTrait {
    public sealed interface Dose permits Afflict {
    }

    public record Afflict(List<MobEffectInstance> effects) implements Dose {
    }

    private final List<Dose> doses;

    public ToxinTrait(List<Dose> doses) {
        this.doses = List.copyOf(doses);
    }

    public List<Dose> doses() {
        return doses;
    }
}

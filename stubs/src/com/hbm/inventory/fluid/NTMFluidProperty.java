// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.NTMFluidProperty, written from the addon's callers.
package com.hbm.inventory.fluid;

import com.hbm.inventory.fluid.trait.FluidTrait;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The properties of one fluid kind: temperature (°C), hazard diamond, tint and traits by class. */
public final class NTMFluidProperty {
    private final int temperature;
    private final int nfpaHealth;
    private final int nfpaFlame;
    private final int nfpaReact;
    private final HazardSymbol symbol;
    private final int colorARGB;
    private final Map<Class<? extends FluidTrait>, FluidTrait> traits = new LinkedHashMap<>();

    public NTMFluidProperty(int temperature, int nfpaHealth, int nfpaFlame, int nfpaReact, HazardSymbol symbol, int colorARGB, List<? extends FluidTrait> traits) {
        this.temperature = temperature;
        this.nfpaHealth = nfpaHealth;
        this.nfpaFlame = nfpaFlame;
        this.nfpaReact = nfpaReact;
        this.symbol = symbol;
        this.colorARGB = colorARGB;
        for (FluidTrait trait : traits) this.traits.put(trait.getClass(), trait);
    }

    public int temperature() {
        return temperature;
    }

    public int nfpaHealth() {
        return nfpaHealth;
    }

    public int nfpaFlame() {
        return nfpaFlame;
    }

    public int nfpaReact() {
        return nfpaReact;
    }

    public HazardSymbol symbol() {
        return symbol;
    }

    public int colorARGB() {
        return colorARGB;
    }

    public <T extends FluidTrait> T getTrait(Class<T> type) {
        FluidTrait trait = traits.get(type);
        return trait == null ? null : type.cast(trait);
    }

    public boolean hasTrait(Class<? extends FluidTrait> type) {
        return traits.containsKey(type);
    }

    /** These properties with more traits (a trait of a class already held is replaced). */
    public NTMFluidProperty withTraits(List<? extends FluidTrait> more) {
        List<FluidTrait> all = new java.util.ArrayList<>(traits.values());
        all.addAll(more);
        return new NTMFluidProperty(temperature, nfpaHealth, nfpaFlame, nfpaReact, symbol, colorARGB, all);
    }
}

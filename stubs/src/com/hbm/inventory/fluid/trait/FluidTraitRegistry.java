// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.trait.FluidTraitRegistry, written from the addon's callers.
package com.hbm.inventory.fluid.trait;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The trait kinds by name, in tooltip order. Addons insert theirs after a named anchor. */
public final class FluidTraitRegistry {
    private static final List<String> NAMES = new ArrayList<>();
    private static final Map<String, Class<? extends FluidTrait>> KINDS = new LinkedHashMap<>();

    static {
        add("coolable", CoolableTrait.class);
        add("heatable", HeatableTrait.class);
        add("moderator", ReactorModeratorTrait.class);
        add("flammable", FlammableTrait.class);
        add("combustible", CombustibleTrait.class);
        add("polluting", PollutingTrait.class);
        add("toxin", ToxinTrait.class);
        add("corrosive", CorrosiveTrait.class);
        add("radiation", RadiationReleaseTrait.class);
        add("liquid", FluidTraitSimple.FT_Liquid.class);
        add("viscous", FluidTraitSimple.FT_Viscous.class);
        add("delicious", FluidTraitSimple.FT_Delicious.class);
        add("amat", FluidTraitSimple.FT_Amat.class);
        add("gastank", FluidTraitSimple.FT_Gaseous.class);
    }

    private FluidTraitRegistry() {
    }

    private static void add(String name, Class<? extends FluidTrait> type) {
        NAMES.add(name);
        KINDS.put(name, type);
    }

    public static synchronized void insertAfter(String anchor, String name, Class<? extends FluidTrait> type) {
        int at = NAMES.indexOf(anchor);
        if (at < 0) throw new IllegalArgumentException("Unknown fluid trait " + anchor);
        if (KINDS.containsKey(name)) throw new IllegalArgumentException("Duplicate fluid trait " + name);
        NAMES.add(at + 1, name);
        KINDS.put(name, type);
    }

    public static synchronized List<Class<? extends FluidTrait>> kinds() {
        List<Class<? extends FluidTrait>> out = new ArrayList<>(NAMES.size());
        for (String name : NAMES) out.add(KINDS.get(name));
        return out;
    }
}

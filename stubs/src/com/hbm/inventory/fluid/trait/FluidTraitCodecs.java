// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.trait.FluidTraitCodecs, written from the addon's callers.
package com.hbm.inventory.fluid.trait;

import com.google.gson.JsonElement;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

/** The codecs that read a trait from fluid data, by trait name; a flag trait has one shared instance. */
public final class FluidTraitCodecs {
    private static final Map<String, MapCodec<? extends FluidTrait>> CODECS = new HashMap<>();
    private static final Map<String, FluidTrait> FLAGS = new HashMap<>();

    private FluidTraitCodecs() {
    }

    public static synchronized void register(String name, MapCodec<? extends FluidTrait> codec) {
        if (CODECS.putIfAbsent(name, codec) != null || FLAGS.containsKey(name))
            throw new IllegalArgumentException("Duplicate fluid trait codec " + name);
    }

    public static synchronized void registerFlag(String name, FluidTrait instance) {
        if (FLAGS.putIfAbsent(name, instance) != null || CODECS.containsKey(name))
            throw new IllegalArgumentException("Duplicate fluid trait codec " + name);
    }

    /** Reads one trait of fluid data by its name: a flag's shared instance, else its codec's value. */
    public static synchronized FluidTrait decode(String name, JsonElement json) {
        FluidTrait flag = FLAGS.get(name);
        if (flag != null) return flag;
        MapCodec<? extends FluidTrait> codec = CODECS.get(name);
        if (codec == null) throw new IllegalArgumentException("Unknown fluid trait " + name);
        DataResult<? extends FluidTrait> trait = codec.codec().parse(JsonOps.INSTANCE, json);
        if (trait.isError()) throw new IllegalArgumentException("Bad fluid trait " + name + ": " + trait.message());
        return trait.getOrThrow();
    }
}

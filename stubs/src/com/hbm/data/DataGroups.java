// Stand-in for the host mod (com.hbm): com.hbm.data.DataGroups, written from the addon's callers.
package com.hbm.data;

import com.hbm.hazard.HazardSystem;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Groups of parameters that data packs can override. A parameter holds its default until
 * {@link #apply} finds a value for it in the group's registry entry; {@link #load} runs the host's and
 * every addon's apply when data packs (re)load.
 */
public final class DataGroups {
    private static final List<Consumer<RegistryAccess>> ADDONS = new CopyOnWriteArrayList<>();

    private DataGroups() {
    }

    /** A new group with the id, added to the list. */
    public static Group group(List<Group> groups, Identifier id) {
        Group group = new Group(id);
        groups.add(group);
        return group;
    }

    /** An addon's apply, run by {@link #load} each time data packs load. */
    public static void addon(Consumer<RegistryAccess> apply) {
        ADDONS.add(apply);
    }

    /**
     * What the host runs when data packs (re)load: its own data groups, every addon apply, then the item
     * hazards (HazardSystem.applyDataPack).
     */
    public static void load(RegistryAccess registries) {
        ExplosionData.apply(registries);
        MachineData.apply(registries);
        MobData.apply(registries);
        RadiationData.apply(registries);
        for (Consumer<RegistryAccess> apply : ADDONS) apply.accept(registries);
        HazardSystem.applyDataPack(registries);
    }

    /**
     * Sets every parameter of the groups from the registry's entry of the same id: a value that decodes
     * replaces the parameter's value; a parameter without an entry or value goes back to its default.
     */
    public static void apply(RegistryAccess registries, ResourceKey<Registry<DataGroup>> registry, List<Group> groups) {
        Optional<? extends Registry<DataGroup>> lookup = registries.lookup(registry);
        for (Group group : groups) {
            DataGroup data = lookup.flatMap(entries -> entries.getOptional(group.id)).orElse(null);
            for (Param<?> param : group.params) param.load(data);
        }
    }

    /** Named parameters of one group. */
    public static final class Group {
        private final Identifier id;
        private final List<Param<?>> params = new ArrayList<>();

        Group(Identifier id) {
            this.id = id;
        }

        public Identifier id() {
            return id;
        }

        public <T> Param<T> add(String key, T defaultValue, Codec<T> codec) {
            Param<T> param = new Param<>(key, defaultValue, codec);
            params.add(param);
            return param;
        }

        public Param<Boolean> bool(String key, boolean defaultValue) {
            return add(key, defaultValue, Codec.BOOL);
        }

        public Param<Double> real(String key, double defaultValue) {
            return add(key, defaultValue, Codec.DOUBLE);
        }

        public Param<Integer> integer(String key, int defaultValue) {
            return add(key, defaultValue, Codec.INT);
        }

        public Param<Long> longValue(String key, long defaultValue) {
            return add(key, defaultValue, Codec.LONG);
        }

        /** An integer of at least 1. */
        public Param<Integer> positive(String key, int defaultValue) {
            return bounded(key, defaultValue, 1, Integer.MAX_VALUE);
        }

        public Param<Integer> bounded(String key, int defaultValue, int min, int max) {
            return add(key, defaultValue, Codec.intRange(min, max));
        }
    }

    /** One parameter: its current value, the default until a data pack sets it. */
    public static final class Param<T> {
        private final String key;
        private final T defaultValue;
        private final Codec<T> codec;
        private T value;

        Param(String key, T defaultValue, Codec<T> codec) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.codec = codec;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        public String key() {
            return key;
        }

        void load(DataGroup data) {
            Dynamic<?> raw = data == null ? null : data.values().get(key);
            value = raw == null ? defaultValue : decode(raw);
        }

        private <R> T decode(Dynamic<R> raw) {
            DataResult<T> result = codec.parse(raw.getOps(), raw.getValue());
            return result.result().orElseThrow(() -> new IllegalArgumentException("data group value " + key + " does not decode"));
        }
    }
}

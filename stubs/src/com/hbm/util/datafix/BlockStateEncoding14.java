// Stand-in for the host mod (com.hbm): com.hbm.util.datafix.BlockStateEncoding14, written from the addon's callers.
package com.hbm.util.datafix;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import com.mojang.serialization.Dynamic;

/** Saved block states as the host writes them: a map with "Name" and an optional "Properties" map. */
public final class BlockStateEncoding14 {
    private BlockStateEncoding14() {
    }

    /** Whether the value is a saved block state (a map with a string Name). */
    public static boolean stateMap(Dynamic<?> value) {
        return field(value, "Name").map(name -> name.asString().isSuccess()).orElse(false);
    }

    /** The state's block id, or "" if it has none. */
    public static String name(Dynamic<?> state) {
        return field(state, "Name").flatMap(name -> name.asString().result()).orElse("");
    }

    /** The state's properties (an empty map if it has none). */
    public static <T> Dynamic<T> properties(Dynamic<T> state) {
        return field(state, "Properties").filter(properties -> properties.getMapValues().isSuccess())
                .orElseGet(() -> new Dynamic<>(state.getOps(), state.getOps().createMap(Stream.empty())));
    }

    /** The state with the given properties. */
    public static <T> Dynamic<T> current(Dynamic<T> state, Dynamic<?> properties) {
        return state.set("Properties", properties);
    }

    private static <T> Optional<Dynamic<T>> field(Dynamic<T> map, String key) {
        Optional<Map<Dynamic<T>, Dynamic<T>>> entries = map.getMapValues().result();
        if (entries.isEmpty()) return Optional.empty();
        for (Map.Entry<Dynamic<T>, Dynamic<T>> entry : entries.get().entrySet())
            if (entry.getKey().asString().result().filter(key::equals).isPresent()) return Optional.of(entry.getValue());
        return Optional.empty();
    }
}

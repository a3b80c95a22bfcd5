// Stand-in for the host mod (com.hbm): com.hbm.data.DataGroup, written from the addon's callers.
package com.hbm.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.Dynamic;

import java.util.Map;

/** One entry of a data-pack config registry: parameter values by key, decoded by each parameter's codec. */
public record DataGroup(Map<String, Dynamic<?>> values) {
    public static final Codec<DataGroup> CODEC =
            Codec.unboundedMap(Codec.STRING, Codec.PASSTHROUGH).xmap(DataGroup::new, DataGroup::values);
}

// Stand-in for the host mod (com.hbm): com.hbm.hazard.HazardAssignment, written from the addon's callers.
package com.hbm.hazard;

import com.hbm.hazard.type.HazardKind;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Hazard assignments as data packs write them. */
public final class HazardAssignment {
    private HazardAssignment() {
    }

    /** One hazard: its kind (by id) and level. */
    public record Entry(HazardKind type, double level) {
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                HazardRegistry.TYPE_CODEC.fieldOf("type").forGetter(Entry::type),
                Codec.DOUBLE.fieldOf("level").forGetter(Entry::level)
        ).apply(instance, Entry::new));
    }
}

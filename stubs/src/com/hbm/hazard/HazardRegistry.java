// Stand-in for the host mod (com.hbm): com.hbm.hazard.HazardRegistry, written from the addon's callers.
package com.hbm.hazard;

import com.hbm.hazard.type.HazardKind;
import com.hbm.hazard.type.HazardTypeContaminating;
import com.hbm.hazard.type.HazardTypeDigamma;
import com.hbm.hazard.type.HazardTypeHot;
import com.hbm.hazard.type.HazardTypeHydroactive;
import com.hbm.hazard.type.HazardTypeRadiation;
import com.hbm.hazard.type.HazardTypeToxic;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** The hazard kinds by id (how data packs name them). */
public final class HazardRegistry {
    private static final Map<Identifier, HazardKind> TYPES = new LinkedHashMap<>();

    public static final HazardKind RADIATION = registerType(Identifier.parse("hbm:radiation"), new HazardTypeRadiation());
    public static final HazardKind DIGAMMA = registerType(Identifier.parse("hbm:digamma"), new HazardTypeDigamma());
    public static final HazardKind HOT = registerType(Identifier.parse("hbm:hot"), new HazardTypeHot());
    public static final HazardKind TOXIC = registerType(Identifier.parse("hbm:toxic"), new HazardTypeToxic());
    public static final HazardKind HYDROACTIVE = registerType(Identifier.parse("hbm:hydroactive"), new HazardTypeHydroactive());
    public static final HazardKind CONTAMINATING = registerType(Identifier.parse("hbm:contaminating"), new HazardTypeContaminating());

    /** A hazard kind by its id. */
    public static final Codec<HazardKind> TYPE_CODEC = Identifier.CODEC.comapFlatMap(
            id -> TYPES.containsKey(id) ? DataResult.success(TYPES.get(id)) : DataResult.error(() -> "unknown hazard type " + id),
            HazardRegistry::id);

    private HazardRegistry() {
    }

    public static <T extends HazardKind> T registerType(Identifier id, T type) {
        if (TYPES.putIfAbsent(id, type) != null) throw new IllegalStateException("hazard type " + id + " is registered twice");
        return type;
    }

    public static Identifier id(HazardKind type) {
        for (Map.Entry<Identifier, HazardKind> entry : TYPES.entrySet())
            if (entry.getValue() == type) return entry.getKey();
        throw new IllegalArgumentException("unregistered hazard type " + type);
    }
}

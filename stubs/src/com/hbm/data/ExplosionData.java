// Stand-in for the host mod (com.hbm): com.hbm.data.ExplosionData, written from the addon's callers.
package com.hbm.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Explosion switches of the host. */
public final class ExplosionData {
    public static final ResourceKey<Registry<DataGroup>> REGISTRY = ResourceKey.createRegistryKey(Identifier.parse("hbm:explosion_config"));
    private static final List<DataGroups.Group> GROUPS = new ArrayList<>();
    private static final DataGroups.Group GROUP = DataGroups.group(GROUPS, Identifier.parse("hbm:nuclear"));
    /** Whether nukes skip their block destruction. */
    public static final DataGroups.Param<Boolean> DISABLE_NUCLEAR = GROUP.bool("disable_nuclear", false);
    /** Whether fallout rain leaves the crater biome behind. */
    public static final DataGroups.Param<Boolean> FALLOUT_CRATER_BIOMES = GROUP.bool("fallout_crater_biomes", true);

    private ExplosionData() {
    }

    static void apply(RegistryAccess registries) {
        DataGroups.apply(registries, REGISTRY, GROUPS);
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.data.RadiationData, written from the addon's callers.
package com.hbm.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Hazard switches of the host. */
public final class RadiationData {
    public static final ResourceKey<Registry<DataGroup>> REGISTRY = ResourceKey.createRegistryKey(Identifier.parse("hbm:radiation_config"));
    private static final List<DataGroups.Group> GROUPS = new ArrayList<>();
    private static final DataGroups.Group HAZARDS = DataGroups.group(GROUPS, Identifier.parse("hbm:hazards"));
    /** Whether the hot hazard (burning) is off. */
    public static final DataGroups.Param<Boolean> DISABLE_HOT = HAZARDS.bool("disable_hot", false);
    /** Whether the toxic hazard is off. */
    public static final DataGroups.Param<Boolean> DISABLE_TOXIC = HAZARDS.bool("disable_toxic", false);

    private RadiationData() {
    }

    static void apply(RegistryAccess registries) {
        DataGroups.apply(registries, REGISTRY, GROUPS);
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.data.MobData, written from the addon's callers.
package com.hbm.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Mob switches of the host. */
public final class MobData {
    public static final ResourceKey<Registry<DataGroup>> REGISTRY = ResourceKey.createRegistryKey(Identifier.parse("hbm:mob_config"));
    private static final List<DataGroups.Group> GROUPS = new ArrayList<>();
    private static final DataGroups.Group GROUP = DataGroups.group(GROUPS, Identifier.parse("hbm:elementals"));
    /** Whether elemental mobs spawn. */
    public static final DataGroups.Param<Boolean> ENABLE_ELEMENTALS = GROUP.bool("enable_elementals", true);

    private MobData() {
    }

    static void apply(RegistryAccess registries) {
        DataGroups.apply(registries, REGISTRY, GROUPS);
    }
}

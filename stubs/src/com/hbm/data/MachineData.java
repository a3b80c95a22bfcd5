// Stand-in for the host mod (com.hbm): com.hbm.data.MachineData, written from the addon's callers.
package com.hbm.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Machine switches of the host. */
public final class MachineData {
    public static final ResourceKey<Registry<DataGroup>> REGISTRY = ResourceKey.createRegistryKey(Identifier.parse("hbm:machine_config"));
    private static final List<DataGroups.Group> GROUPS = new ArrayList<>();
    private static final DataGroups.Group RBMK = DataGroups.group(GROUPS, Identifier.parse("hbm:rbmk"));
    /** Whether RBMK columns never melt down. */
    public static final DataGroups.Param<Boolean> RBMK_DISABLE_MELTDOWNS = RBMK.bool("disable_meltdowns", false);
    /** Whether RBMK debris stays as permanent scrap. */
    public static final DataGroups.Param<Boolean> RBMK_PERMANENT_SCRAP = RBMK.bool("permanent_scrap", false);

    private MachineData() {
    }

    static void apply(RegistryAccess registries) {
        DataGroups.apply(registries, REGISTRY, GROUPS);
    }
}

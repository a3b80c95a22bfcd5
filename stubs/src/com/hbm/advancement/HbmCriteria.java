// Stand-in for the host mod (com.hbm): com.hbm.advancement.HbmCriteria, written from the addon's callers.
package com.hbm.advancement;

import com.hbm.registration.Registrar;
import com.hbm.registration.RegistryHandle;

import net.minecraft.server.level.ServerPlayer;

/** The host's advancement criteria. */
public final class HbmCriteria {
    public static final RegistryHandle<DetonationTrigger> DETONATION = Registrar.registerCriterionTrigger("hbm:detonation", new DetonationTrigger());

    private HbmCriteria() {
    }

    /** The player witnessed a detonation of the kind. */
    public static void detonation(ServerPlayer player, DetonationTrigger.Kind kind) {
        DETONATION.get().trigger(player, kind);
    }
}

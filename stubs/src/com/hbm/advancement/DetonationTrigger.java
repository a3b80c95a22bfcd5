// Stand-in for the host mod (com.hbm): com.hbm.advancement.DetonationTrigger, written from the addon's callers.
package com.hbm.advancement;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/** The "witnessed a detonation" criterion: which kinds of detonation each player has witnessed. */
public final class DetonationTrigger {
    private final Map<UUID, Set<Kind>> witnessed = new ConcurrentHashMap<>();

    public enum Kind {
        NUKE,
        ZIRNOX
    }

    public void trigger(ServerPlayer player, Kind kind) {
        witnessed.computeIfAbsent(player.getUUID(), unused -> EnumSet.noneOf(Kind.class)).add(kind);
    }

    /** Whether the player has witnessed the kind. */
    public boolean witnessed(ServerPlayer player, Kind kind) {
        Set<Kind> kinds = witnessed.get(player.getUUID());
        return kinds != null && kinds.contains(kind);
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.extprop.PlayerState, written from the addon's callers.
package com.hbm.extprop;

import com.hbm.handler.CraneKey;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

/** Per-player state of the host: held control keys and the radiation-elemental mark. */
public final class PlayerState {
    private static final Map<UUID, PlayerState> STATES = new ConcurrentHashMap<>();
    /** Marked players may be visited by radiation elementals. */
    public boolean radMark;
    private final Set<CraneKey> held = EnumSet.noneOf(CraneKey.class);

    public static PlayerState getOrCreate(Player player) {
        return STATES.computeIfAbsent(player.getUUID(), unused -> new PlayerState());
    }

    public boolean held(CraneKey key) {
        return held.contains(key);
    }
}

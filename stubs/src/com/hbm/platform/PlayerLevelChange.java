// Stand-in for the host mod (com.hbm): com.hbm.platform.PlayerLevelChange, written from the addon's callers.
package com.hbm.platform;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** A player moved from one level to another. */
@FunctionalInterface
public interface PlayerLevelChange {
    void changed(ServerPlayer player, ServerLevel origin, ServerLevel destination);
}

// Stand-in for the host mod (com.hbm): com.hbm.advancement.AwardRegions, written from the addon's callers.
package com.hbm.advancement;

import java.util.ArrayList;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

/** The players an award goes to: all of a level, or those within an area. */
public final class AwardRegions {
    private AwardRegions() {
    }

    public static void inLevel(ServerLevel level, Consumer<ServerPlayer> award) {
        for (ServerPlayer player : new ArrayList<>(level.players())) award.accept(player);
    }

    public static void nearby(ServerLevel level, AABB area, Consumer<ServerPlayer> award) {
        for (ServerPlayer player : new ArrayList<>(level.players()))
            if (area.contains(player.position())) award.accept(player);
    }
}

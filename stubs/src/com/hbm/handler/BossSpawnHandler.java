// Stand-in for the host mod (com.hbm): com.hbm.handler.BossSpawnHandler, written from the addon's callers.
package com.hbm.handler;

import com.hbm.entity.projectile.MeteorEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

/** Meteor showers: now and then a meteor comes down near a player. */
public final class BossSpawnHandler {
    /** One in this many ticks a player gets a meteor. */
    public static final int METEOR_CHANCE = 20 * 60 * 60;

    private BossSpawnHandler() {
    }

    /** Run every tick per level: each player may get a meteor. */
    public static void meteorUpdate(ServerLevel level) {
        for (Player player : level.players())
            if (level.getRandom().nextInt(METEOR_CHANCE) == 0) spawnMeteorAtPlayer(player, false);
    }

    /** A meteor high above the player, falling towards it (away from it when repelled). */
    public static void spawnMeteorAtPlayer(Player player, boolean repel) {
        MeteorEntity meteor = new MeteorEntity(player.level());
        double dx = player.getRandom().nextGaussian() * 64;
        double dz = player.getRandom().nextGaussian() * 64;
        meteor.snapTo(player.getX() + dx, 384, player.getZ() + dz, 0, 0);
        double direction = repel ? 1 : -1;
        meteor.setDeltaMovement(direction * dx / 200, -2.5, direction * dz / 200);
        player.level().addFreshEntity(meteor);
    }
}

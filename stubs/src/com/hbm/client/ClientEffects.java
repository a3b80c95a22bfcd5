// Stand-in for the host mod (com.hbm): com.hbm.client.ClientEffects, written from the addon's callers.
package com.hbm.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** Client-side visual effects. Mixin target (craterAura calls Player.getEyeY). */
public final class ClientEffects {
    private ClientEffects() {
    }

    public static void spawnRocketFlame(ClientLevel level, double x, double y, double z, int scale, double motionX,
            double motionY, double motionZ, int lifetime) {
    }

    public static void spawnDebris(ClientLevel level, double x, double y, double z, int count, int size, int lifetime,
            float velocity, int spread, int gravity) {
    }

    /** The crater aura around a player standing in a crater biome. */
    public static void craterAura(Player player) {
        double centerY = player.getEyeY();
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.api.explosion.NukeDetonations, written from the addon's callers.
package com.hbm.api.explosion;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** Every nuclear detonation, in order (what the host's detonation listeners read). */
public final class NukeDetonations {
    private static final List<Detonation> DETONATIONS = new CopyOnWriteArrayList<>();

    private NukeDetonations() {
    }

    public record Detonation(ResourceKey<Level> dimension, double x, double z, float radius, long gameTime) {
    }

    public static void detonated(ServerLevel level, double x, double z, float radius) {
        DETONATIONS.add(new Detonation(level.dimension(), x, z, radius, level.getGameTime()));
    }

    public static List<Detonation> all() {
        return DETONATIONS;
    }
}

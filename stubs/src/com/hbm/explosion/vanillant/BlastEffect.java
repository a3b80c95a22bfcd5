// Stand-in for the host mod (com.hbm): com.hbm.explosion.vanillant.BlastEffect, written from the addon's callers.
package com.hbm.explosion.vanillant;

import net.minecraft.server.level.ServerLevel;

/** A side effect of a composable explosion (sound, particles), run after blocks and entities. */
@FunctionalInterface
public interface BlastEffect {
    void apply(ComposableExplosion explosion, ServerLevel level, double x, double y, double z, float size);
}

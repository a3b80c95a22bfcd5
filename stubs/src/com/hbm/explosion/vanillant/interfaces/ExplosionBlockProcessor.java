// Stand-in for the host mod (com.hbm): com.hbm.explosion.vanillant.interfaces.ExplosionBlockProcessor, written from the addon's callers.
package com.hbm.explosion.vanillant.interfaces;

import com.hbm.explosion.vanillant.ComposableExplosion;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** What a composable explosion does to the blocks it selected. */
@FunctionalInterface
public interface ExplosionBlockProcessor {
    void process(ComposableExplosion explosion, ServerLevel level, double x, double y, double z, Set<BlockPos> affected);
}

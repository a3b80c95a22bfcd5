/*
 * Wraps the base solinium column processor: each admitted column runs it, then restores biomes at
 * blast-origin height for columns strictly inside the radius. The sweep ends at once when the
 * level disallows destruction.
 */
package com.cytavo.explosion;

import com.hbm.explosion.spiral.ExplosionColumnProcessor;
import com.hbm.explosion.spiral.SoliniumColumnProcessor;
import com.hbm.explosion.spiral.SpiralExplosion;
import com.cytavo.data.CursedExplosionData;
import com.cytavo.handler.fallout.FalloutFields;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * The solinium bomb's column: the base solinium column, then biome restoration inside the
 * blast radius.
 */
public final class CursedSoliniumColumn implements ExplosionColumnProcessor {
	/**
	 * Holds no state, so one shared instance serves every sweep.
	 */
	public static final CursedSoliniumColumn INSTANCE = new CursedSoliniumColumn();

	private CursedSoliniumColumn() {
	}

	@Override
	public ExplosionColumnProcessor.Admission admit(SpiralExplosion sweep, ServerLevel level, int originX, int originZ) {
		return CursedExplosionData.allowsDestruction(level) ? ExplosionColumnProcessor.Admission.PROCEED : ExplosionColumnProcessor.Admission.END;
	}

	@Override
	public void column(SpiralExplosion sweep, ServerLevel level, int originX, int originZ) {
		// Expire fallout fields covering the blast origin.
		FalloutFields.expireCovering(level, sweep.getOriginX(), sweep.getOriginZ());
		SoliniumColumnProcessor.INSTANCE.column(sweep, level, originX, originZ);
		int radius = sweep.getRadius();
		// Columns on or outside the circle are skipped; radius 10 at (6,8) gives 100 - 36 - 64 =
		// 0.
		if ((radius * radius) - originX * originX - originZ * originZ <= 0) return;
		SoliniumBiomes.restoreColumn(level, new BlockPos(sweep.getOriginX() + originX, sweep.getOriginY(), sweep.getOriginZ() + originZ));
	}
}

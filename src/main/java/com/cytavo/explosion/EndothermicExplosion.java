package com.cytavo.explosion;

import com.cytavo.entity.CursedEntities;
import com.cytavo.entity.effect.EndothermicBlast;
import com.cytavo.entity.effect.CytavoTorexes;

import net.minecraft.server.level.ServerLevel;

/**
 * Spawns endothermic blasts.
 */
public final class EndothermicExplosion {
	private EndothermicExplosion() {
	}

	/**
	 * Spawns an endothermic blast with the given yield at the position, along with its torex.
	 *
	 * @throws IllegalArgumentException if the yield is not finite, negative, or too large
	 * @throws IllegalStateException if the level refuses the blast entity
	 */
	public static EndothermicBlast detonate(ServerLevel level, double x, double y, double z, double yield) {
		// NaN and infinities fail isFinite; the bound keeps the int cast in range.
		if (!Double.isFinite(yield) || yield < 0 || yield > Integer.MAX_VALUE / 2) {
			throw new IllegalArgumentException("Invalid endothermic yield " + yield);
		}
		var blast = new EndothermicBlast(CursedEntities.ENTITY_ENDOTHERMIC_BLAST.get(), level);
		// The cast truncates fractions (2.9 arms 2); the yield must be armed before spawning.
		blast.cytavo$armYield((int) yield);
		blast.setPos(x, y, z);
		// The torex receives the unrounded yield as a float.
		CytavoTorexes.endothermic(level, x, y, z, (float) yield);
		if (!level.addFreshEntity(blast)) {
			throw new IllegalStateException("Endothermic blast admission refused at " + blast.position());
		}
		return blast;
	}

	public static void register() {
	}

	/**
	 * Receives the blast's yield before it is spawned.
	 */
	public interface Yield {
		void cytavo$armYield(int yield);
	}
}

package com.cytavo.particle;

import com.cytavo.client.particle.MeteorSmokeParticle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.NoRenderParticle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Ground-shockwave "particle".
 *
 * <p>Every tick it scatters smoke puffs on the ground around the epicentre at a radius that
 * grows with age (clamped to {@code 200}), and removes itself once that radius is reached.
 * Because it extends {@link NoRenderParticle}, it never submits any visual of its own — only
 * its children are rendered.
 */
public final class MeteorShockwaveParticle extends NoRenderParticle {

	public MeteorShockwaveParticle(ClientLevel level, double x, double y, double z) {
		super(level, x, y, z);
	}

	@Override
	public void tick() {
		final int maxRad = 200;
		// The radius grows 3 blocks per tick and is clamped at 200. It reaches 198 at age 66 and
		// 200 at age 67.
		double frac = Math.min(age * 3.0, maxRad);
		// Shrinks from 1 to 0 as the ring widens, following a square root. At radius 150,
		// sqrt(0.25) gives 0.5.
		float scaleMul = (float) Math.pow(1.0 - frac / (double) maxRad, 0.5);

		// Ring density rises with radius: 8 puffs at the centre, about 174 at radius 200 (200^0.4
		// ≈ 8.3, times 20, plus 8).
		int count = 8 + (int) (Math.pow(frac, 0.4) * 20.0);
		double base = Math.PI * 2.0 / count;
		RandomSource rand = level.getRandom();
		ParticleEngine engine = Minecraft.getInstance().particleEngine;

		for (int i = 0; i < count; i++) {
			double px = x + Math.cos(base * i) * frac;
			double pz = z + Math.sin(base * i) * frac;
			int bx = Mth.floor(px);
			int bz = Mth.floor(pz);
			// Points over unloaded chunks are skipped instead of reading a heightmap there.
			if (!level.getChunkSource().hasChunk(bx >> 4, bz >> 4)) continue;
			int py = level.getHeight(Heightmap.Types.MOTION_BLOCKING, bx, bz);

			double off = 0.2;
			MeteorSmokeParticle particle = new MeteorSmokeParticle(
					level,
					px + rand.nextGaussian() * off,
					py + rand.nextGaussian() * off,
					pz + rand.nextGaussian() * off,
					5.0F * (0.3F + scaleMul * 0.7F),
					12,
					scaleMul * 0.8F);
			engine.add(particle);
		}

		// Removal comes after the final ring at full radius has been spawned.
		if (frac >= maxRad) remove();
		age++;
	}
}

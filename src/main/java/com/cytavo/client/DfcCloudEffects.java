/*
 * Drives the client-side particles of a Folkvangr cloud, one tick() call at a time. A counter on
 * the cloud is read through dfc$effectsTicks and written back at the end. It marks the first call,
 * when four arcs of radius 5, 4, 7 and 6 appear. After that, an arc of 0.75 times the cloud scale
 * appears on about one call in sixteen. Clouds flagged dfc$antischrab also get anti-particles: a
 * spiral ring on each of their first five counted ticks, and a radial burst when the entity is
 * five ticks old.
 */
package com.cytavo.client;

import com.cytavo.client.particle.DfcAntiParticle;
import com.cytavo.client.particle.DfcQuadParticle;
import com.cytavo.entity.effect.FolkvangrCloud;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Client-only visual behavior applied to the Folkvangr cloud entity. */
public final class DfcCloudEffects {
	private DfcCloudEffects() {
	}

	public static void tick(FolkvangrCloud cloud) {
		Entity entity = (Entity)cloud;
		ClientLevel level = (ClientLevel)entity.level();
		int ticks = cloud.dfc$effectsTicks();
		if (ticks == 0) for (double r : new double[]{5,4,7,6}) DfcCloudEffects.spawn(cloud,r);
		if (level.getRandom().nextInt(16) == 0 && cloud.dfc$scale() > 0)
			DfcCloudEffects.spawn(cloud,cloud.dfc$scale() * 0.75);
		if (cloud.dfc$antischrab()) {
			if (ticks < 5) {
				int offset = level.getRandom().nextInt(360);
				// Adds 72 spiral particles, one every 5 degrees, rotated by a random offset so
				// that each ring starts at a different angle.
				for (int i = 0; i < 360; i+=5)
					Minecraft.getInstance().particleEngine.add(
						DfcAntiParticle.spiral(level,entity.position(),i + offset)
					);
			}
			// This uses the entity's own tickCount rather than the effect counter, so the burst
			// follows the entity's age.
			if (entity.tickCount == 5) {
				int offset = level.getRandom().nextInt(360);
				// Uses 36 directions 10 degrees apart, each with 11 distances l from 1 to 6 in
				// steps of 0.5 scaled by 1.414, which gives 396 particles.
				for (int i = offset; i < 360 + offset; i+=10) {
					for (float l = 1; l <= 6; l+=0.5f) {
						Minecraft.getInstance().particleEngine.add(
							DfcAntiParticle.radial(level,entity.position(),
								(float)Math.cos((double)i / 180 * Math.PI)*l*1.414F,
								(float)Math.sin((double)i / 180 * Math.PI)*l*1.414F
							)
						);
					}
				}
			}
		}
		cloud.dfc$effectsTicks(ticks+1);
	}

	/**
	 * Places particles along an arc in a random plane. The plane is set by a forward vector tilted
	 * up to 60 degrees at a random yaw and a horizontal right vector 90 degrees from it.
	 */
	private static void spawn(FolkvangrCloud cloud,double r) {
		Entity entity = (Entity)cloud;
		RandomSource random = entity.level().getRandom();
		float yaw = random.nextFloat() * 360;
		Vec3
			forward = Vec3.directionFromRotation(
				random.nextFloat() * 120 - 60,
				yaw
			),
			right = Vec3.directionFromRotation(
				0,
				yaw + 90
			);
		double length = r * 0.8;
		// Since i grows by 1/t, the angle t*i grows one radian per step, and the loop runs
		// ceil(0.8r) times. For r = 5 that is 4 points, at angles 0, 1, 2 and 3 radians.
		double t = 1 / (2 * r * Math.PI);
		for (double i = 0; i < length/t; i += 1/t) {
			Vec3 pos = forward.scale(Math.cos(t * i)).add(right.scale(Math.sin(t * i)));
			// The first point (i == 0) runs j from -1 to 1 and spawns three particles. Each later
			// point spawns one.
			for (int j = -1; j <= (i == 0?1:-1); j++)
				Minecraft.getInstance().particleEngine.add(
					DfcQuadParticle.cloud(
						(ClientLevel)entity.level(),
						cloud,
						pos
					)
				);
		}
	}
}

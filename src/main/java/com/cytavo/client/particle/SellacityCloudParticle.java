/*
 * A translucent particle that Provider creates at the spawn point, with a random drift of its own.
 * Each tick saves the last position, ages the particle until its lifetime runs out, picks a sprite
 * by age, sets the alpha, moves, and damps the velocity. Growth is computed separately in
 * getQuadSize from the stored start size.
 */
package com.cytavo.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * The puff of acid vapour where acid rain lands: a small sickly yellow-green cloud that swells,
 * drifts up, slows and fades out, stepping through its sprite set as it ages.
 */
public final class SellacityCloudParticle extends SingleQuadParticle {
	private final SpriteSet sprites;
	private final float startSize;

	private SellacityCloudParticle(ClientLevel level,double x,double y,double z,SpriteSet sprites) {
		super(level,x,y,z,0,0,0,sprites.first());
		this.sprites = sprites;
		// A slight sideways drift and a slow rise.
		xd = (random.nextDouble()-0.5)*0.02;
		// Always upward, between 0.01 and 0.03 a tick.
		yd = 0.01+random.nextDouble()*0.02;
		zd = (random.nextDouble()-0.5)*0.02;
		// Without physics the cloud passes through blocks.
		hasPhysics = false;
		// The lifetime is 20 to 40 ticks.
		lifetime = 20+random.nextInt(21);
		rCol = 0.75f+random.nextFloat()*0.1f;
		gCol = 0.85f+random.nextFloat()*0.1f;
		bCol = 0.3f+random.nextFloat()*0.1f;
		// The default size is scaled by 0.75 to 1.25, and startSize keeps that size as the base of
		// the growth.
		quadSize *= 0.75f+random.nextFloat()*0.5f;
		startSize = quadSize;
		setSprite(sprites.get(0,lifetime));
	}

	@Override
	public Layer getLayer() { return Layer.TRANSLUCENT; }

	/** Swells to twice its size over its life. */
	@Override
	public float getQuadSize(float partial) { return startSize*(1+Mth.clamp((age+partial)/lifetime,0,1)); }

	@Override
	public void tick() {
		// The previous position is saved for interpolation before anything moves.
		xo = x;
		yo = y;
		zo = z;
		// The test uses the age before the increment, so a particle of lifetime 30 runs 30 ticks
		// and is removed on the next.
		if (age++ >= lifetime) {
			remove();
			return;
		}
		setSprite(sprites.get(age,lifetime));
		// Fully visible for the first half of its life, then fading to nothing.
		alpha = Mth.clamp(2f-2f*age/lifetime,0,1)*0.8f;
		move(xd,yd,zd);
		// Each tick keeps 96% of the velocity, so the cloud slows steadily.
		xd *= 0.96;
		yd *= 0.96;
		zd *= 0.96;
	}

	public static final class Provider implements ParticleProvider<SimpleParticleType> {
		private final SpriteSet sprites;
		public Provider(SpriteSet sprites) {
			this.sprites = sprites;
		}
		@Override
		public Particle createParticle(
			SimpleParticleType options,
			ClientLevel level,
			double x, double y, double z,
			double xa, double ya, double za,
			RandomSource random
		) {
			return new SellacityCloudParticle(level,x,y,z,sprites);
		}
	}
}

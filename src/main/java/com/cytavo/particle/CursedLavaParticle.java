/*
 * Gives cursed lava sparks a random start, a random launch and random timing, then moves them each
 * tick. The sparks fall under gravity with drag, slow down sideways on the ground and drop trail
 * particles that thin out with age.
 */
package com.cytavo.particle;

import com.cytavo.client.particle.CursedQuadParticle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.SimpleParticleType;

/** Shared motion for cursed lava sparks that leave a trail of the given particle type. */
abstract class CursedLavaParticle extends CursedQuadParticle {
	private final SimpleParticleType trail;

	protected CursedLavaParticle(ClientLevel level, double x, double y, double z, SimpleParticleType trail) {
		super(level, x, y, z);
		this.trail = trail;
		float sizeRand = ((this.random.nextFloat()*0.5F)+0.5F) * 2F;
		this.setPos(x + (this.random.nextFloat() - this.random.nextFloat()) * 0.05F, y + (this.random.nextFloat() - this.random.nextFloat()) * 0.05F, z + (this.random.nextFloat() - this.random.nextFloat()) * 0.05F);
		// Horizontal speed lies in [-0.1, 0.1) and upward speed in [0.025, 0.225), so every spark
		// starts by rising.
		this.xd = (double)(this.random.nextFloat() * 0.4F - 0.2F) / 2.0;
		this.yd = (double)(this.random.nextFloat() * 0.4F + 0.05F) / 2.0;
		this.zd = (double)(this.random.nextFloat() * 0.4F - 0.2F) / 2.0;
		// The inner term lies in [0.2, 4.2), giving a scale from 0.016 to about 0.336.
		this.scale = (sizeRand * this.random.nextFloat() * 2.0F + 0.2F) * 0.08F;
		// The lifetime runs from 16 ticks (divisor near 1) up to 80 ticks (divisor 0.2).
		this.lifetime = (int)(16.0 / (this.random.nextDouble()*0.8 + 0.2));
		this.hasPhysics = true;
	}

	@Override public final void tick() {
		this.xo = this.x;
		this.yo = this.y;
		this.zo = this.z;
		if (this.age++ >= this.lifetime) this.remove();
		float alpha = (float)this.age / this.lifetime;
		// A trail spawns with a chance of 1 - age/lifetime, so it becomes rarer with age; halfway
		// through its life a spark has about a 50% chance each tick.
		if (this.random.nextFloat() > alpha) {
			this.level.addParticle(this.trail, this.x, this.y, this.z, this.xd, this.yd, this.zd);
		}
		// Gravity of 0.03 per tick is applied before the move; the 0.999 drag comes afterwards.
		this.yd -= 0.03;
		this.move(this.xd, this.yd, this.zd);
		this.xd *= 0.999f;
		this.yd *= 0.999f;
		this.zd *= 0.999f;
		// On the ground only horizontal speed is cut by 30% each tick, so sparks skid to a stop.
		if (this.onGround) {
			this.xd *= 0.7f;
			this.zd *= 0.7f;
		}
	}
}

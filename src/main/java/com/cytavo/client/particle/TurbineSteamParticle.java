/*
 * A steam puff that moves at constant velocity with no physics. It ends after travelling the
 * distance given in its options, or after 200 ticks. Distance travelled, not elapsed ticks, drives
 * both the sprite frame, which counts down from 7 to 0, and the age that getQuadSize uses for its
 * grow-in, so faster steam animates faster. Provider builds each particle with its shared sprite
 * set.
 */
package com.cytavo.client.particle;

import com.cytavo.particle.TurbineSteamOptions;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public final class TurbineSteamParticle extends SingleQuadParticle {
	private final int distance;
	private final SpriteSet sprites;
	private double travelled;
	private int actualAge;
	private TurbineSteamParticle(ClientLevel level,double x,double y,double z,double xa,double ya,double za,int distance,SpriteSet sprites) {
		super(level,x,y,z,0,0,0,sprites.first());
		this.distance = distance;
		this.sprites = sprites;
		xd = xa;
		yd = ya;
		zd = za;
		hasPhysics = false;
		lifetime = 200;
		// A single gray tint in (0.7, 1] for all three channels.
		gCol = bCol = rCol = 1-random.nextFloat()*0.3f;
		quadSize *= 1.875f;
	}
	@Override
	public Layer getLayer() { return Layer.TRANSLUCENT; }
	@Override
	public float getQuadSize(float partial) { return quadSize*Mth.clamp((age+partial)/lifetime*32,0,1); }
	@Override
	public void tick() {
		xo = x;
		yo = y;
		zo = z;
		// Adds the per-tick Manhattan length of the velocity.
		travelled += Math.abs(xd)+Math.abs(yd)+Math.abs(zd);
		double progress = travelled/distance;
		actualAge++;
		// actualAge keeps the 200-tick cap, because age is overwritten below from distance.
		if (progress >= 1 || actualAge > lifetime) remove();
		// Example: progress 0.3 gives 2.4, truncated to 2, so sprite 5. Progress of 0.875 or more
		// shows sprite 0.
		int frame = 7-(int)Math.min(progress*8,7);
		setSprite(sprites.get(frame,7));
		age = (int)(travelled*lifetime/32);
		move(xd,yd,zd);
	}
	public static final class Provider implements ParticleProvider<TurbineSteamOptions> {
		private final SpriteSet sprites;
		public Provider(SpriteSet sprites) {
			this.sprites = sprites;
		}
		@Override
		public Particle createParticle(
			TurbineSteamOptions options,
			ClientLevel level,
			double x, double y, double z,
			double xa, double ya, double za,
			RandomSource random
		) {
			return new TurbineSteamParticle(level,x,y,z,xa,ya,za,options.distance(),sprites);
		}
	}
}

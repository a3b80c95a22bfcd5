/*
 * Simulates a smoke puff that rises, drifts and grows while fading, and hands its rendering to
 * RBMKSmokeVisual. The puff is drawn as six quads whose position offsets and gray shades are fixed
 * at construction from a Random seeded with this object's hashCode. Each tick updates motion,
 * alpha and scale. The accessors give the visual the interpolated position, quad offsets, size,
 * packed color and block light.
 */
package com.cytavo.client.particle;

import com.hbm.client.particle.VisualParticle;

import dev.engine_room.flywheel.api.visual.EffectVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import java.util.Random;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.RandomSource;

import org.jspecify.annotations.Nullable;

public final class RBMKSmokeParticle extends Particle implements VisualParticle {
	public static final ParticleRenderType GROUP = new ParticleRenderType("cytavo:rbmk_debris_smoke","LRS");
	/**
	 * Separate generator for drift. The package-private constructor lets it and the world random
	 * be injected.
	 */
	private final Random motionRandom;
	/**
	 * Three per quad, stored at index quad*3+axis.
	 */
	private final double[] offsets = new double[18];
	private final float[] gray = new float[6];
	private final float baseScale;
	private final float maxScale;
	private float scale;
	private float alpha = 0.3F;
	private @Nullable VisualizationManager manager;
	public RBMKSmokeParticle(
		ClientLevel level,
		double x, double y, double z,
		float baseScale
	) {
		this(level,x,y,z,baseScale,new Random(),level.getRandom());
	}
	RBMKSmokeParticle(
		ClientLevel level,
		double x, double y, double z,
		float baseScale,
		Random motionRandom,
		RandomSource worldRandom
	) {
		super(level,x,y,z);
		// Rejects NaN, infinite, zero and negative scales.
		if (!Float.isFinite(baseScale) || baseScale <= 0) throw new IllegalArgumentException("Invalid RBMK smoke scale "+baseScale);
		this.motionRandom = motionRandom;
		this.baseScale = baseScale;
		maxScale = baseScale*3;
		hasPhysics = false;
		xd = 0;
		yd = 0;
		zd = 0;
		// These draws are discarded, so they only advance the generator and change the values that
		// later draws return.
		motionRandom.nextFloat();
		motionRandom.nextFloat();
		// Starting scale in [1, 2). The first tick replaces it with the curve based on baseScale.
		scale = (motionRandom.nextFloat()*0.5f+0.5f)*2;
		motionRandom.nextFloat();
		worldRandom.nextFloat();
		double adjusted = Math.pow(baseScale,0.75D);
		// Example: baseScale 16 gives adjusted 8, so lifetime is 800 + nextInt(400) + 1, which is
		// 801 to 1200. Math.max keeps the bound of nextInt at 1 or more for tiny scales.
		lifetime = (int)(100*adjusted)+worldRandom.nextInt(Math.max(1,(int)(50*adjusted)))+1;
		// Seeding with hashCode gives each instance its own shape.
		Random shape = new Random(hashCode());
		for (int quad = 0;quad < 6;quad++) {
			for (int axis = 0;axis < 3;axis++) offsets[quad*3+axis] = shape.nextGaussian()*0.5;
			gray[quad] = shape.nextFloat()*0.4f;
		}
	}
	@Override
	public void tick() {
		xo = x;
		yo = y;
		zo = z;
		float progress = age/(float)lifetime;
		// Computed from the age before the increment, so alpha falls linearly from 0.25 toward 0.
		// Until the first tick it keeps its initial 0.3.
		alpha = 0.25F-progress*0.25F;
		age++;
		// Upward speed grows by 0.01 per tick up to 0.65, while the 0.925 damping below pulls it
		// back down.
		if (yd < 0.65f) yd += 0.01f;
		xd += motionRandom.nextGaussian()*0.075f*progress;
		zd += motionRandom.nextGaussian()*0.075f*progress;
		// A steady push toward +x and −z that grows with progress, on top of the random sideways
		// jitter above.
		xd += 0.02*progress;
		zd -= 0.01*progress;
		// remove() does not stop this tick, which still moves and rescales the puff.
		if (age >= lifetime) remove();
		move(xd,yd,zd);
		xd *= 0.925;
		yd *= 0.925;
		zd *= 0.925;
		// Example: baseScale 2 gives maxScale 6. At age/lifetime 0.25, 0.25^1.5 = 0.125, so scale
		// = 2 + 4*0.125 = 2.5.
		scale = baseScale+(maxScale-baseScale)*(float)Math.pow(age/(float)lifetime,1.5D);
	}
	public double interpX(float partial) { return xo+(x-xo)*partial; }
	public double interpY(float partial) { return yo+(y-yo)*partial; }
	public double interpZ(float partial) { return zo+(z-zo)*partial; }
	public double offset(int quad,int axis) { return offsets[quad*3+axis]; }
	public float halfSize() { return 0.75f*scale; }
	public int color(int quad) {
		// Example: gray 0.2 gives 51 and alpha 0.25 gives 63, which pack to 0x3F333333.
		int colour = (int)(gray[quad]*255);
		int ambientAlpha = (int)(alpha*255);
		return ambientAlpha<<24 | colour<<16 | colour<<8 | colour;
	}
	public int light(float partial) {
		BlockPos pos = BlockPos.containing(x,y,z);
		// Samples light at the current block position, and gives 0 when that chunk is not loaded.
		return level.hasChunkAt(pos) ? LightCoordsUtil.getLightCoords(level,pos) : 0;
	}
	@Override
	public ParticleRenderType getGroup() { return GROUP; }
	@Override
	public ClientLevel level() { return level; }
	@Override
	public @Nullable VisualizationManager visualManager() { return manager; }
	@Override
	public void visualManager(@Nullable VisualizationManager manager) { this.manager = manager; }
	@Override
	public EffectVisual<?> visualize(VisualizationContext context,float partial) {
		return new RBMKSmokeVisual(context,this,partial);
	}
}

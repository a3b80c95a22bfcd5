/*
 * Spark particle with gravity and block collision that leaves a tapering trail built from beam
 * segments. Each tick moves the spark and writes SAMPLES_PER_TICK interpolated positions into a
 * 10-slot ring buffer. beams(partial, origin) walks backward from the interpolated current
 * position through the newest samples. It returns up to POINTS-1 segments, each thinner than the
 * one before it.
 */
package com.cytavo.client.particle;

import com.hbm.client.particle.VisualParticle;
import com.hbm.particle.LegacyMoveParticle;
import com.cytavo.blockentity.machine.dfc.DfcFrame;
import com.cytavo.client.render.DfcBeamPath;
import com.cytavo.client.render.DfcComponentSnapshot;

import dev.engine_room.flywheel.api.visual.EffectVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public final class FabricationSpark extends LegacyMoveParticle implements VisualParticle {
	public static final ParticleRenderType GROUP = new ParticleRenderType("cytavo:fabrication_spark","LFS");

	private static final int POINTS = 8;
	private static final int SAMPLES_PER_TICK = 3;

	/**
	 * Slot k (mod 10) holds the position at time k/3 ticks, and slot 0 starts as the spawn point.
	 * beams reads back at most 7 samples, so overwritten slots are never needed.
	 */
	private final Vec3[] samples = new Vec3[10];
	private @Nullable VisualizationManager manager;

	public FabricationSpark(ClientLevel level, Vec3 point, double speed) {
		this(level,point,new Vec3(0,1,0), speed);
	}
	public FabricationSpark(ClientLevel level, Vec3 point, Vec3 direction, double speed) {
		super(level,point.x,point.y,point.z);
		RandomSource rng = level.getRandom();
		// The launch direction is the given direction turned by random amounts in [-45, 45) about
		// each axis, then scaled to speed.
		var velocity = DfcFrame.looking(point, point.add(direction))
			.rotateX((rng.nextDouble()*2-1)*45)
			.rotateY((rng.nextDouble()*2-1)*45)
			.rotateZ((rng.nextDouble()*2-1)*45)
			.front()
			.scale(speed);
		this.xd = velocity.x;
		this.yd = velocity.y;
		this.zd = velocity.z;
		// The lifetime is 16/(r*0.8+0.2), from 16 to 80 ticks; for example, r = 0.5 gives 26.
		this.lifetime = (int)(16/(this.random.nextDouble()*0.8d+0.2d));
		this.hasPhysics = true;
		this.samples[0] = point;
	}

	@Override
	public void tick() {
		this.xo = this.x;
		this.yo = this.y;
		this.zo = this.z;
		if (this.age++ >= this.lifetime) {
			this.remove();
			return;
		}
		// Each tick applies gravity of 0.06, drag of 0.999 on every axis, and 0.7 horizontal
		// friction while on the ground.
		this.yd -= 0.06;
		this.move(this.xd,this.yd,this.zd);
		this.xd *= 0.999f;
		this.yd *= 0.999f;
		this.zd *= 0.999f;
		if (this.onGround) {
			this.xd *= 0.7f;
			this.zd *= 0.7f;
		}
		// After age becomes a, slots (a-1)*3+1 to (a-1)*3+3 receive the points at 1/3, 2/3 and 1
		// of this tick's move. The first tick therefore fills slots 1 to 3 after the spawn point
		// in slot 0.
		for (int sample = 1; sample <= SAMPLES_PER_TICK; sample++) {
			double t = sample / (double)SAMPLES_PER_TICK;
			this.samples[Math.floorMod((this.age - 1) * SAMPLES_PER_TICK + sample,this.samples.length)] = new Vec3(this.xo + (this.x - this.xo) * t,this.yo + (this.y - this.yo) * t,this.zo + (this.z - this.zo) * t);
		}
	}
	public List<DfcComponentSnapshot.Beam> beams(float partial, Vec3 origin) {
		// time counts in sample units, so before the first tick it is negative and no trail is
		// drawn. elapsed slides the last tail point toward its neighbour so the tail shortens
		// smoothly.
		double time = (this.age - 1 + partial) * SAMPLES_PER_TICK;
		if (time < 0)
			return List.of();
		int newest = (int)time;
		double elapsed = time - newest;
		ArrayList<DfcComponentSnapshot.Beam> result = new ArrayList<>(POINTS - 1);
		Vec3 previous = new Vec3(this.xo + (this.x - this.xo) * partial,this.yo + (this.y - this.yo) * partial,this.zo + (this.z - this.zo) * partial);
		// The loop stops at sample 0, so a young spark has a shorter trail.
		for (int index = 1; index < POINTS && newest - index + 1 >= 0; index++) {
			Vec3 current = this.samples[Math.floorMod(newest - index + 1,this.samples.length)];
			if (index == POINTS - 1)
				current = current.add(previous.subtract(current).scale(elapsed));
			Vec3 direction = current.subtract(previous);
			Vec3 base = previous.subtract(origin);
			// Zero-length segments, such as those from a resting spark, are skipped.
			if (direction.lengthSqr() > 0)
				result.add(new DfcComponentSnapshot.Beam(new Matrix4f().translation((float)base.x,(float)base.y,(float)base.z),direction, DfcBeamPath.Wave.STRAIGHT,0,1,0,1,0.014f * (1 - (float)index / POINTS),0xffee80,0xffee80));
			previous = current;
		}
		return result;
	}

	@Override
	public ParticleRenderType getGroup() {
		return GROUP;
	}
	@Override
	public ClientLevel level() {
		return this.level;
	}
	@Override
	public @Nullable VisualizationManager visualManager() {
		return this.manager;
	}
	@Override
	public void visualManager(@Nullable VisualizationManager value) {
		this.manager = value;
	}
	@Override
	public EffectVisual<?> visualize(VisualizationContext context, float partial) {
		return new FabricationSparkVisual(context,this,partial);
	}
}

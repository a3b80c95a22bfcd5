/*
 * Camera-facing quad particles in four kinds. Each kind has a factory that sets only the fields
 * that kind uses, and each has its own render group. tick saves the previous position and then
 * runs the motion and fade for the kind. QuadParticleVisual reads the QuadParticle getters to draw
 * the quad, using a model chosen by kind.
 */
package com.cytavo.client.particle;

import com.hbm.client.particle.QuadParticleVisual;
import com.hbm.client.particle.VisualParticle;
import com.hbm.particle.LegacyMoveParticle;
import com.hbm.particle.QuadParticle;
import com.cytavo.client.render.DfcClientEffects;
import com.cytavo.client.render.DfcParticleRenderers;
import com.cytavo.entity.effect.FolkvangrCloud;

import dev.engine_room.flywheel.api.visual.EffectVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class DfcQuadParticle extends LegacyMoveParticle implements QuadParticle, VisualParticle {
	public enum Kind {
		CHARGE,OVERCHARGE,CLOUD,VACUUM
	}

	public static final ParticleRenderType CHARGE = new ParticleRenderType("cytavo:dfc_charge","DFC");
	public static final ParticleRenderType OVERCHARGE = new ParticleRenderType("cytavo:dfc_overcharge","DFO");
	public static final ParticleRenderType CLOUD = new ParticleRenderType("cytavo:fleija_cloud","FLC");
	public static final ParticleRenderType VACUUM = new ParticleRenderType("cytavo:fleija_vacuum","FLV");

	final Kind kind;
	private float scale;
	private float previousScale;
	private float alpha = 1;
	private float gray = 1;
	private float roll;
	private final Vec3 center;
	private Vec3 direction;
	private double startDistance;
	private float baseScale;
	private float baseAlpha;
	/**
	 * vacuum is set only for VACUUM and cloud only for CLOUD; both stay null for the other kinds.
	 */
	private DfcClientEffects.Vacuum vacuum;
	private FolkvangrCloud cloud;
	private @Nullable VisualizationManager manager;
	private Vec3 cloudDirection;

	private DfcQuadParticle(ClientLevel level, Vec3 point, Kind kind) {
		super(level, point.x, point.y, point.z);
		this.kind = kind;
		this.center = point;
		this.hasPhysics = false;
		this.direction = Vec3.ZERO;
	}
	public static DfcQuadParticle charge(ClientLevel level, Vec3 point) {
		DfcQuadParticle particle = new DfcQuadParticle(level,point,Kind.CHARGE);
		// CHARGE starts 0.35 to 0.6 blocks out from the centre and lives 3 to 5. Its direction is
		// a unit vector spun by random Y and X angles.
		particle.startDistance = particle.random.nextDouble() * 0.25 + 0.35;
		particle.lifetime = 3 + particle.random.nextInt(3);
		particle.baseScale = 0.25f;
		particle.direction = new Vec3(0,0,1)
			.yRot((float)(particle.random.nextDouble()*Math.PI*2))
			.xRot((float)(particle.random.nextDouble()*Math.PI*2));
		// The particle is placed at full distance. The previous values are then copied so the
		// first frame does not blend in from the centre.
		particle.moveCharge(1);
		particle.xo = particle.x;
		particle.yo = particle.y;
		particle.zo = particle.z;
		particle.previousScale = particle.scale;
		return particle;
	}
	public static DfcQuadParticle overcharge(ClientLevel level,Vec3 point) {
		DfcQuadParticle particle = new DfcQuadParticle(level,point,Kind.OVERCHARGE);
		// OVERCHARGE has a fixed size of 0.7 to 1.0 and a random roll of 0 to 720 degrees. With
		// lifetime 1 it is removed on its second tick.
		particle.scale = (7+particle.random.nextFloat()*3)*0.1f;
		particle.roll = (float)Math.toDegrees(particle.random.nextDouble()*Math.PI*4);
		particle.lifetime = 1;
		return particle;
	}
	public static DfcQuadParticle cloud(ClientLevel level,FolkvangrCloud cloud,Vec3 direction) {
		Entity entity = (Entity)cloud;
		DfcQuadParticle particle = new DfcQuadParticle(level, entity.position(), Kind.CLOUD);
		particle.cloud = cloud;
		particle.cloudDirection = direction;
		particle.scale = 3f;
		// The gray level is 0.9 to 0.95. The alpha starts at 0 and is faded in by tick.
		particle.gray = 0.9f + particle.random.nextFloat() * 0.05f;
		particle.alpha = 0f;
		particle.lifetime = 60;
		particle.moveCloud();
		particle.xo = particle.x;
		particle.yo = particle.y;
		particle.zo = particle.z;
		return particle;
	}
	public static DfcQuadParticle vacuum(ClientLevel level, Vec3 point, float scale, float alpha, DfcClientEffects.Vacuum effect) {
		DfcQuadParticle particle = new DfcQuadParticle(level,point,Kind.VACUUM);
		particle.vacuum = effect;
		particle.baseScale = scale;
		particle.scale = scale;
		particle.baseAlpha = alpha;
		particle.alpha = alpha;
		particle.gray = 0.9f + particle.random.nextFloat() * 0.05f;
		// The starting distance to the vacuum centre normalises the shrink and fade in tick.
		particle.startDistance = point.distanceTo(effect.position);
		particle.lifetime = 200;
		return particle;
	}
	private void moveCharge(double phase) {
		// curve = sin(phase*pi/2). Phase 1 puts the particle at full distance and full size; phase
		// 0 puts it at the centre with zero size.
		double curve = Math.sin(phase * Math.PI / 2);
		Vec3 point = center.add(this.direction.scale(curve * this.startDistance));
		this.setPos(point.x,point.y,point.z);
		this.scale = (float)(curve * this.baseScale);
	}
	private void moveCloud() {
		Entity entity = (Entity)this.cloud;
		Vec3 point = entity.position().add(this.cloudDirection.scale(this.cloud.dfc$scale()*1.4));
		this.setPos(point.x,point.y,point.z);
	}

	@Override
	public void tick() {
		this.xo = this.x;
		this.yo = this.y;
		this.zo = this.z;
		this.previousScale = this.scale;
		switch (this.kind) {
			case CHARGE -> {
				// The age grows by 2 per tick. With lifetime 4, age 2 gives phase 0.5 and curve
				// about 0.707 as the particle moves inward, and age 4 removes it.
				this.age += 2;
				if (this.age >= this.lifetime)
					this.remove();
				else
					this.moveCharge(1 - (double)this.age / this.lifetime);
			}
			case OVERCHARGE -> {
				if (this.age >= this.lifetime)
					this.remove();
				this.age++;
			}
			case CLOUD -> {
				// The cloud particle ends as soon as its entity is removed.
				if (((Entity)this.cloud).isRemoved()) {
					this.remove();
					return;
				}
				this.moveCloud();
				// Alpha ramps from 0 to 1 over ages 0 to 10 and holds. From age 40 it falls as
				// (1-(age-40)/20)^1.5, reaching 0 at age 60; for example, age 50 gives about
				// 0.354.
				if (this.age <= 10)
					this.alpha = this.age / 10f;
				if (this.age >= 40)
					this.alpha = (float)Math.pow(1 - Math.min((this.age - 40) / 20f,1), 1.5);
				this.age++;
				if (this.age >= 60)
					this.remove();
			}
			case VACUUM -> {
				Vec3 point = new Vec3(this.x,this.y,this.z);
				double distance = point.distanceTo(this.vacuum.position);
				// ratio is 1 at the starting distance and 0 at half the vacuum's start radius, and
				// the zero-denominator case gives 0. For example, ratio 0.25 keeps the size at
				// about 0.87 of base while alpha becomes 0.866 of base, since it grows as
				// sqrt(1-ratio).
				double denominator = this.startDistance - this.vacuum.start / 2;
				double ratio = denominator == 0 ? 0 : Math.max(0,(distance - this.vacuum.start / 2) / denominator);
				this.scale = this.baseScale * (float)Math.pow(ratio,0.1);
				this.alpha = this.baseAlpha * (float)Math.pow(Math.max(0,1 - ratio),0.5);
				// The pull strength eases over the distance normalised between the vacuum's start
				// and end radii. It is added to the velocity, so the particle speeds up toward the
				// centre.
				double force = this.vacuum.force * 1.75 * DfcClientEffects.vacuumEase((distance - this.vacuum.start) / (this.vacuum.end - this.vacuum.start));
				Vec3 pull = this.vacuum.position.subtract(point).normalize().scale(force);
				this.xd += pull.x;
				this.yd += pull.y;
				this.zd += pull.z;
				this.move(this.xd,this.yd,this.zd);
				// The particle is removed after 200 ticks, or once it is inside half the start
				// radius.
				if (++this.age >= 200 || distance < this.vacuum.start / 2)
					this.remove();
			}
		}
	}

	@Override
	public ParticleRenderType getGroup() {
		return switch (this.kind) {
			case CHARGE -> CHARGE;
			case OVERCHARGE -> OVERCHARGE;
			case CLOUD -> CLOUD;
			case VACUUM -> VACUUM;
		};
	}

	@Override
	public double interpX(float partial) {
		return this.xo + (this.x - this.xo) * partial;
	}
	@Override
	public double interpY(float partial) {
		return this.yo + (this.y - this.yo) * partial;
	}
	@Override
	public double interpZ(float partial) {
		return this.zo + (this.z - this.zo) * partial;
	}
	@Override
	public float size(float partial) {
		return this.scale;
	}
	@Override
	public int argb(float partial) {
		// OVERCHARGE turns fully transparent for the second half of each tick, so it blinks at
		// tick rate.
		return ARGB.colorFromFloat(this.kind == Kind.OVERCHARGE && partial >= 0.5f ? 0 : this.alpha,this.gray,this.gray,this.gray);
	}
	@Override
	public float spin(float partial) {
		return this.roll;
	}
	@Override
	public int light(float partial) {
		// Full block and sky light, so the charge kinds ignore world light.
		return this.kind == Kind.CHARGE || this.kind == Kind.OVERCHARGE ? LightTexture.FULL_BRIGHT : this.getLightCoords(partial);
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
		return new QuadParticleVisual<>(context, this, DfcParticleRenderers.model(this.kind), partial);
	}
}

/*
 * Client particle drawn as an instanced mesh instead of a sprite, in five kinds that are each
 * built by a static factory. The constructor sets motion, lifetime and flight values for its kind.
 * tick advances age, or for EYE a progress value from 0 to 1. pose(partial, origin) turns that
 * state into a per-frame transform relative to the render origin, and DfcMeshParticleVisual reads
 * that transform together with color and opacity() every frame. The manager field only stores what
 * the VisualParticle interface hands in.
 */
package com.cytavo.client.particle;

import com.hbm.client.particle.VisualParticle;
import com.hbm.particle.LegacyMoveParticle;
import com.cytavo.blockentity.machine.dfc.DfcFrame;
import com.cytavo.client.render.DfcClientEffects;

import dev.engine_room.flywheel.api.visual.EffectVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.ARGB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public final class DfcMeshParticle extends LegacyMoveParticle implements VisualParticle {
	public static final ParticleRenderType GROUP = new ParticleRenderType("cytavo:dfc_mesh","DFM");

	public enum Kind { // adjust DfcMeshParticleVisual if you add a new particle
		BLAST,EYE,NUKE,SHOCK,FLASH
	}
	public final Kind kind;

	final int color;
	private final float speed;
	private final float flyHeight;
	private final float flyAngle;
	private final float flashScale;
	private final DfcFrame frame;
	private final int radius;
	private final int flash;
	private boolean reached;
	private float percentage;
	public final List<Vec3> points;
	private @Nullable VisualizationManager manager;

	private DfcMeshParticle(ClientLevel level, Vec3 point,Kind kind, int color, int radius, int ticks, int flash, float scale, List<Vec3> points) {
		super(level, point.x, point.y, point.z);
		this.kind = kind;
		// Alpha is forced to full, so callers may pass a plain RGB value; the visual reads only
		// the red, green and blue parts.
		this.color = color | 0xFF000000;
		this.radius = radius;
		this.lifetime = ticks;
		this.flash = flash;
		// The list is copied at construction, so later changes to the caller's list do not move
		// the shock beams.
		this.points = List.copyOf(points);
		this.hasPhysics = false;
		this.flashScale = scale;
		if (this.kind == Kind.BLAST) {
			// BLAST drifts at up to 1.5 blocks per tick on each axis. The lifetime is
			// 8/(r*0.8+0.2)+4 with r in [0,1), which ranges from 12 ticks (r near 1) to 44 ticks
			// (r = 0).
			this.xd = (this.random.nextFloat()-0.5)*3;
			this.yd = (this.random.nextFloat()-0.5)*3;
			this.zd = (this.random.nextFloat()-0.5)*3;
			this.lifetime = (int)(8/(random.nextDouble()*0.8d+0.2d))+4;
		}
		if (this.kind == Kind.EYE) {
			// EYE gets a frame with uniform yaw and Gaussian pitch and roll. speed is 1/[20,40),
			// so lifetime = ceil(1/speed) is 20 to 40 ticks; for example r = 0.5 gives speed 1/30
			// and lifetime 30.
			double pitch = this.random.nextGaussian() * 15;
			double yaw = this.random.nextDouble() * 360;
			double roll = this.random.nextGaussian() * 15;
			this.frame = new DfcFrame(point).rotateY(yaw).rotateX(pitch).rotateZ(roll);
			this.flyHeight = (this.random.nextFloat()*0.5f+0.75f) * scale;
			this.flyAngle = this.random.nextFloat() * 180 + 90;
			this.speed = 1.0f/(this.random.nextFloat()*20+20);
			this.lifetime = (int)Math.ceil(1/this.speed);
		} else {
			// The other kinds keep an unrotated frame and zero flight values, which pose ignores
			// for them.
			this.frame = new DfcFrame(point);
			this.flyHeight = 0;
			this.flyAngle = 0;
			this.speed = 0;
		}
	}
	public static DfcMeshParticle blast(ClientLevel level, Vec3 point,int color) {
		// The zero lifetime here is replaced by the random BLAST lifetime in the constructor.
		return new DfcMeshParticle(level,point,Kind.BLAST,color,0,0,0,0,List.of());
	}
	public static DfcMeshParticle eye(ClientLevel level, Vec3 point,int color,float scale) {
		return new DfcMeshParticle(level,point,Kind.EYE,color,0,0,0,scale,List.of());
	}
	/**
	 * radius is the final sphere radius. flash is added to 100 and passed on once the expanding
	 * sphere reaches the player.
	 */
	public static DfcMeshParticle nuke(ClientLevel level, Vec3 point, int radius, int lifetime, int flash) {
		return new DfcMeshParticle(level,point,Kind.NUKE,0xFFFFFFFF,radius,lifetime,flash,0,List.of());
	}
	public static DfcMeshParticle flash(ClientLevel level, Vec3 point) {
		// Default flash: scale 10, growing for 5 ticks and fading for 10, so it lives 15 ticks.
		return flash(level,point,10,5,10);
	}
	public static DfcMeshParticle flash(ClientLevel level, Vec3 point, float scale, int ticksIn, int ticksOut) {
		// Lifetime is ticksIn+ticksOut, and the flash field holds ticksIn, the tick at which the
		// flash peaks.
		return new DfcMeshParticle(level,point,Kind.FLASH,0xFFFFFFFF,0,ticksIn+ticksOut,ticksIn,scale,List.of());
	}
	public static DfcMeshParticle shock(ClientLevel level, Vec3 point,List<Vec3> points) {
		return new DfcMeshParticle(level,point,Kind.SHOCK,0xFFFFFFFF,0,5,0,0,points);
	}

	@Override
	public void tick() {
		this.xo = this.x;
		this.yo = this.y;
		this.zo = this.z;
		// EYE ignores lifetime and ends when its progress reaches 1. Its drawn position comes from
		// pose, so x, y and z never change.
		if (this.kind == Kind.EYE) {
			this.age++;
			this.percentage += this.speed;
			if (this.percentage >= 1)
				this.remove();
			return;
		}
		// The check uses post-increment, so the removal test sees the age from before this tick; a
		// lifetime of 5 gives five live ticks.
		if (this.age++ >= this.lifetime) {
			this.remove();
			return;
		}
		if (this.kind == Kind.BLAST)
			this.setPos(this.x+xd,this.y+yd,this.z+zd);
	}
	public Matrix4f pose(float partial, Vec3 origin) {
		Vec3 pos = new Vec3(xo + (x - xo) * partial,yo + (y - yo) * partial,zo + (z - zo) * partial);
		float scale = 0.2f;
		if (kind == Kind.EYE) {
			// Progress is interpolated within the tick. The offset is flyHeight*sin(pi*p), which
			// is 0 at the start and end and largest at p = 0.5, so the eye arcs out from the point
			// and back.
			float percentage = this.percentage+(partial*this.speed);
			pos = frame
				.rotateY(percentage*flyAngle)
				.translate(0,0,-flyHeight*Math.sin(percentage*Math.PI))
				.position();
		}
		if (kind == Kind.NUKE) {
			// The diameter eases out as (1-(1-f)^2)*2*radius; for example, radius 50 at f = 0.5
			// gives 75.
			float f = (age+partial)/lifetime;
			scale = (1-(1-f)*(1-f))*radius*2;

			LocalPlayer player = Minecraft.getInstance().player;
			// This is checked inside pose, so it runs each frame. reached makes the screen flash
			// fire only once, when the sphere's radius first covers the player's eye.
			if (!reached && player != null && (scale/2)>=pos.distanceTo(player.getEyePosition())) {
				reached = true;
				DfcClientEffects.flash(100+this.flash);
			}
		}
		if (kind == Kind.FLASH) {
			float f = age+partial;
			// The curve rises linearly from 0 to 1 over flash ticks, then falls linearly to 0 at
			// lifetime; negative values are clamped before the power. Because 0.05*0.2*20 = 0.2,
			// the scale is 0.2*flashScale*curve^0.75, which is 2 at the default peak.
			float curve = f < this.flash ? f/this.flash : 1-(f-this.flash)/(float)(this.lifetime-this.flash);
			scale = (float)(0.05d*flashScale*Math.pow(Math.max(curve,0),0.75)*0.2d*20);
		}
		return new Matrix4f().translation(
			(float)(pos.x - origin.x),
			(float)(pos.y - origin.y),
			(float)(pos.z - origin.z)
		).scale(scale);
	}
	public float opacity() {
		// NUKE fades linearly over its last 20 ticks; for example, age lifetime-10 gives 0.5.
		// Every other kind stays at 1.
		return kind == Kind.NUKE ? Math.clamp(1-Math.max(((age-(this.lifetime-20))/20f),0),0,1) : 1;
	}
	public int tint() {
		// For NUKE this returns white with the fade as alpha; other kinds return the stored opaque
		// color.
		return kind == Kind.NUKE
			? ARGB.colorFromFloat(this.opacity(),1,1,1)
			: this.color;
	}
	public boolean shockVisible() {
		// This is a 3-in-4 random chance, drawn anew on each call, so shock beams flicker from
		// frame to frame.
		return this.random.nextInt(4) >= 1;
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
		return new DfcMeshParticleVisual(context, this, partial);
	}
}

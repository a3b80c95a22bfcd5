/*
 * A flat jet particle with no physics whose age is counted in wall-clock milliseconds from
 * GameTime.millis, at 50 ms per tick, rather than by ticks. It gives RBMKJumpJetVisual an
 * animation frame, a fade alpha and a pose turned to the camera yaw, and it creates that visual
 * through visualize. Tick only removes the particle once the wall-clock age reaches lifetime.
 */
package com.cytavo.client.particle;

import com.hbm.client.particle.VisualParticle;
import com.hbm.util.GameTime;

import dev.engine_room.flywheel.api.visual.EffectVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public final class RBMKJumpJetParticle extends Particle implements VisualParticle {
	public static final ParticleRenderType GROUP = new ParticleRenderType("cytavo:rbmk_jump_jet","LRJ");
	public final float scale;
	private final long born;
	private @Nullable VisualizationManager manager;
	public RBMKJumpJetParticle(
		ClientLevel world,
		double x, double y, double z,
		int age
	) {
		super(world,x,y,z);
		lifetime = age;
		// Random width and height factor in [1, 2). Depth stays at 1.
		scale = 1+random.nextFloat();
		born = GameTime.millis();
		hasPhysics = false;
	}
	public int sourceAge() {
		// Clamped to [0, lifetime]. Example: 1234 ms after birth gives 24 ticks.
		return Math.min(lifetime,(int)Math.max(0,(GameTime.millis()-born)/50));
	}
	public int frame() {
		// Scales the age to the range 0..20 and requires a positive lifetime. Example: lifetime
		// 100 and age 37 give frame 7.
		return sourceAge()*20/lifetime;
	}
	public float alpha() {
		int age = sourceAge();
		float alpha = 1;
		if (age < 20) alpha = age/20f;
		// Fades in over the first 20 ticks and out over the last 20, with a peak of 0.5. Example:
		// lifetime 100 and age 90 give 10/20*0.5 = 0.25. When lifetime is under 40, the fade-out
		// branch overrides the fade-in.
		if (age > lifetime-20) alpha = (lifetime-age)/20f;
		return alpha*0.5f;
	}
	public Matrix4f pose(Camera camera,Vec3 origin) {
		Entity entity = camera.entity();
		// Uses the camera entity's rotation when there is one, and falls back to the camera's own
		// angles otherwise.
		float yaw = (entity == null ? camera.yRot() : entity.getYRot())*Mth.DEG_TO_RAD;
		float pitch = (entity == null ? camera.xRot() : entity.getXRot())*Mth.DEG_TO_RAD;
		// The quad is offset by one unit along the yaw direction and by cos(pitch) vertically,
		// turned to face the camera yaw, shifted one unit along its local x, and scaled only in x
		// and y.
		return new Matrix4f()
			.translation(
				(float)(x-origin.x)+Mth.cos(yaw),
				(float)(y-origin.y)+Mth.cos(pitch),
				(float)(z-origin.z)+Mth.sin(yaw)
			)
			.rotateY(-camera.yRot()*Mth.DEG_TO_RAD)
			.translate(-1,0,0)
			.scale(scale,scale,1);
	}
	@Override
	public void tick() {
		if (sourceAge() >= lifetime) remove();
	}
	@Override
	public ParticleRenderType getGroup() { return GROUP; }
	@Override
	public ClientLevel level() { return level; }
	@Override
	public @Nullable VisualizationManager visualManager() { return manager; }
	@Override
	public void visualManager(@Nullable VisualizationManager value) { manager = value; }
	@Override
	public EffectVisual<?> visualize(VisualizationContext context,float partial) {
		return new RBMKJumpJetVisual(context,this);
	}
}

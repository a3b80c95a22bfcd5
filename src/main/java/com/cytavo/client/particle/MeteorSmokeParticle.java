/*
 * A drifting smoke puff. `tick` slows it by 24% per tick before each move and recomputes `alpha`
 * from age. `argb` packs that alpha over a fixed grey, and `visualize` builds a
 * `QuadParticleVisual` from the shared smoke model.
 */
package com.cytavo.client.particle;

import com.hbm.client.particle.QuadParticleVisual;
import com.hbm.client.particle.VisualParticle;
import com.hbm.particle.LegacyMoveParticle;
import com.hbm.particle.QuadParticle;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.EffectVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Grey smoke that follows a meteor, drawn as a camera-facing {@link QuadParticle} with the contrail texture.
 * The grey is carried in {@link #argb(float)} and fades out over the particle's lifetime.
 */
public final class MeteorSmokeParticle extends LegacyMoveParticle implements QuadParticle, VisualParticle {

	public static final ParticleRenderType GROUP = new ParticleRenderType("cytavo:meteor_smoke", "LMS");
	public static final Identifier TEXTURE = Identifier.parse("hbm:textures/particle/contrail.png");

	private final float scale;
	private final float multiplier;
	private float alpha;

	private @Nullable VisualizationManager manager;

	public MeteorSmokeParticle(ClientLevel level, double x, double y, double z, float scale, int lifetime, float multiplier) {
		super(level, x, y, z);
		this.scale = scale;
		this.lifetime = lifetime;
		this.multiplier = multiplier;
		this.alpha = multiplier;
	}

	@Override
	public void tick() {
		this.xo = x;
		this.yo = y;
		this.zo = z;
		// Uses age before the increment below, so the first tick keeps the full `multiplier`. With
		// lifetime 4 and multiplier 1, alpha runs 1, 0.75, 0.5, 0.25.
		this.alpha = (1f - age / (float) lifetime) * multiplier;
		// Removal needs an exact match. With lifetime 3, age goes 1, 2, 3 and the third tick
		// removes it.
		if (++age == lifetime) remove();
		// Drag comes before the move, so the first tick already travels only 76% of the starting
		// velocity.
		this.xd *= 0.76f;
		this.yd *= 0.76f;
		this.zd *= 0.76f;
		move(xd, yd, zd);
	}

	@Override
	public ParticleRenderType getGroup() {
		return GROUP;
	}

	@Override
	public float size(float partialTick) {
		return scale;
	}

	@Override
	public int argb(float partialTick) {
		// Alpha 1 packs to 0xFF3F3F3F, and alpha 0.5 to 0x7F3F3F3F, the same dark grey with half
		// opacity.
		return (((int) (alpha * 255f)) << 24) | 0x3F3F3F;
	}

	@Override
	public int light(float partialTick) {
		// Packed light 0xF0 is block light 15 with sky light 0, independent of the surroundings.
		return 0xF0;
	}

	@Override
	public double interpX(float partialTick) {
		return xo + (x - xo) * partialTick;
	}

	@Override
	public double interpY(float partialTick) {
		return yo + (y - yo) * partialTick;
	}

	@Override
	public double interpZ(float partialTick) {
		return zo + (z - zo) * partialTick;
	}

	@Override
	public ClientLevel level() {
		return level;
	}

	@Override
	public @Nullable VisualizationManager visualManager() {
		return manager;
	}

	@Override
	public void visualManager(@Nullable VisualizationManager value) {
		this.manager = value;
	}

	@Override
	public EffectVisual<?> visualize(VisualizationContext context, float partialTick) {
		return new QuadParticleVisual(context, this, Models.SMOKE, partialTick);
	}

	private static final class Models {
		/**
		 * Held in a nested class so the model is built only when `Models` is first touched, on the
		 * first `visualize` call.
		 */
		static final Model SMOKE = QuadParticleVisual.texturedLitModel(TEXTURE);
	}
}

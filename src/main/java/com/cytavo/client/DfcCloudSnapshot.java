/*
 * Reads a Folkvangr cloud entity's scale, radius, finish state, finish ticks and colours, and
 * turns them into an unmodifiable list of sphere draws. extract is the only entry point; it uses
 * core for the innermost sphere and fade for the finishing alpha. An entity that is not a cloud, a
 * cloud with a scale of zero or less, or a fully faded cloud yields an empty list, so the callers
 * draw nothing.
 */
package com.cytavo.client;

import com.cytavo.entity.effect.DfcRainbowCloud;
import com.cytavo.entity.effect.FolkvangrCloud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

/**
 * What a Folkvangr cloud draws this frame: a list of unit spheres, each scaled about the cloud's
 * centre and tinted. The plain cloud is a white core (black for an anti-schrabidium cloud) in
 * glowing shells; the rainbow cloud is a core and four shells in colours that change every tick.
 * Once a cloud has reached its radius it fades out over its finishing ticks, and its core stops
 * being opaque so it can fade too. Taken once per frame, so the native renderer and the Flywheel
 * visual draw the same thing.
 */
public record DfcCloudSnapshot(List<Draw> draws) {
	/** Whether a sphere writes depth and hides what is behind it, and whether it culls its back faces. */
	public enum Material {
		OPAQUE_CULL,
		OPAQUE,
		ADDITIVE_CULL,
		ADDITIVE
	}

	/**
	 * scale multiplies the unit sphere about the cloud's centre; r, g, b and a are colour channels
	 * from 0 to 1.
	 */
	public record Draw(float scale, Material material, float r, float g, float b, float a) {}

	/** Shell sizes relative to the core, and their opacities. */
	private static final float[] SHELLS = {1.05F, 1.12F, 1.25F};
	private static final float[] SHELL_ALPHA = {0.5F, 0.3F, 0.15F};
	/** The rainbow cloud's five passes: the core, then four shells. */
	private static final float[] RAINBOW = {1F, 1.04F, 1.08F, 1.14F, 1.22F};

	public static DfcCloudSnapshot extract(Entity entity, float partialTick) {
		if (!(entity instanceof FolkvangrCloud cloud))
			return new DfcCloudSnapshot(List.of());
		// The scale arrives once per server tick; between ticks it is carried on at the cloud's
		// rate, never past its radius.
		float scale = cloud.dfc$scale();
		// Example: with scale 10, tickrate 2 and partialTick 0.5 the drawn scale is 11. A finished
		// cloud is not extrapolated.
		if (!cloud.dfc$finished())
			scale += cloud.dfc$tickrate() * partialTick;
		// A radius of zero or less means no cap is applied.
		if (cloud.dfc$radius() > 0)
			scale = Math.min(scale, cloud.dfc$radius());
		if (scale <= 0F)
			return new DfcCloudSnapshot(List.of());
		float fade = fade(cloud, partialTick);
		if (fade <= 0F)
			return new DfcCloudSnapshot(List.of());
		List<Draw> draws = new ArrayList<>();
		if (cloud instanceof DfcRainbowCloud rainbow) {
			long tick = entity.level().getGameTime();
			for (int pass = 0; pass < RAINBOW.length; pass++) {
				int color = rainbow.dfc$renderColor(tick, pass);
				// Unpacks 0xRRGGBB into 0..1 channels; any bits above the red byte are ignored.
				float r = (color >> 16 & 255) / 255F, g = (color >> 8 & 255) / 255F, b = (color & 255) / 255F;
				if (pass == 0) draws.add(core(scale, fade, r, g, b));
				else draws.add(new Draw(scale * RAINBOW[pass], Material.ADDITIVE, r, g, b, 0.6F / pass * fade));
			}
			return new DfcCloudSnapshot(List.copyOf(draws));
		}
		boolean anti = cloud.dfc$antischrab();
		draws.add(anti ? core(scale, fade, 0F, 0F, 0F) : core(scale, fade, 1F, 1F, 1F));
		// The glow of a plain cloud is pale blue; an anti-schrabidium cloud glows violet around its
		// black core.
		float r = anti ? 0.55F : 0.75F, g = anti ? 0.1F : 0.9F, b = 1F;
		for (int shell = 0; shell < SHELLS.length; shell++)
			draws.add(new Draw(scale * SHELLS[shell], Material.ADDITIVE, r, g, b, SHELL_ALPHA[shell] * fade));
		return new DfcCloudSnapshot(List.copyOf(draws));
	}

	/** The core sphere: opaque while the cloud is whole, additive once it fades. */
	private static Draw core(float scale, float fade, float r, float g, float b) {
		// A cloud at full strength gets a depth-writing, back-culled core at alpha 1. Once fade
		// drops below 1, the core turns additive with alpha equal to fade so it can disappear with
		// the shells.
		if (fade >= 1F) return new Draw(scale, Material.OPAQUE_CULL, r, g, b, 1F);
		return new Draw(scale, Material.ADDITIVE_CULL, r, g, b, fade);
	}

	/**
	 * 1 until the cloud is finished, then down to 0 over the finishing ticks after which the server
	 * removes it: ceil(10 + sqrt(radius)) + 10 of them.
	 */
	private static float fade(FolkvangrCloud cloud, float partialTick) {
		if (!cloud.dfc$finished()) return 1F;
		// Example: radius 100 gives sqrt 10, ceil(20) = 20, plus 10 = 30 ticks, so at finishTicks
		// 15 with partialTick 0 the fade is 0.5. A negative radius counts as 0, which gives 20
		// ticks.
		float ticks = (float) Math.ceil(10 + Math.sqrt(Math.max(0, cloud.dfc$radius()))) + 10F;
		// The clamp holds the fade at 0 once the finish ticks run past the total, which makes
		// extract return an empty list.
		return Math.clamp(1F - (cloud.dfc$finishTicks() + partialTick) / ticks, 0F, 1F);
	}
}

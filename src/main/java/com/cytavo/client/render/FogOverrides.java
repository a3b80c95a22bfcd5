/*
 * Keeps an ordered list of fog providers and asks them, newest first, for a fog colour and density
 * for the current level and camera. Selection checks its values and either replaces the fog colour
 * or, when built through density, leaves it alone.
 */
package com.cytavo.client.render;

import java.util.Arrays;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;

import org.jspecify.annotations.Nullable;

/**
 * Client-side table of fog overrides. The most recently registered provider that returns a
 * selection wins.
 */
public final class FogOverrides {
	@FunctionalInterface
	public interface Provider {
		@Nullable Selection select(ClientLevel level, Camera camera);
	}

	public record Selection(
		float red,
		float green,
		float blue,
		float density,
		boolean baseColor,
		boolean replacesColor
	) {
		public Selection(float red, float green, float blue, float density, boolean baseColor) {
			this(red, green, blue, density, baseColor, true);
		}

		/**
		 * Each colour channel must be finite and within 0 to 1, while density only has to be
		 * finite, so a negative density is accepted.
		 */
		public Selection {
			if (!Float.isFinite(red) || red < 0.0F || red > 1.0F
				|| !Float.isFinite(green) || green < 0.0F || green > 1.0F
				|| !Float.isFinite(blue) || blue < 0.0F || blue > 1.0F
				|| !Float.isFinite(density))
				throw new IllegalArgumentException("Invalid fog override");
		}

		/**
		 * A selection that keeps the current fog colour and only sets the density.
		 */
		public static Selection density(float density) {
			return new Selection(0.0F, 0.0F, 0.0F, density, false, false);
		}

		public void applyColor(FogData fogData) {
			// Only red, green and blue are written; the alpha already held in w is kept.
			if (replacesColor)
				fogData.color.set(this.red, this.green, this.blue, fogData.color.w);
		}
	}

	private static Provider[] providers = new Provider[0];

	private FogOverrides() {
	}

	public static void register(Provider provider) {
		// Each registration copies the array into one a slot longer, so the array length always
		// equals the provider count.
		providers = Arrays.copyOf(providers, providers.length + 1);
		providers[providers.length - 1] = provider;
	}

	public static @Nullable Selection select(ClientLevel level, Camera camera) {
		for (int i = providers.length - 1; i >= 0; i--) {
			Selection selection = providers[i].select(level, camera);
			if (selection != null)
				return selection;
		}
		return null;
	}
}

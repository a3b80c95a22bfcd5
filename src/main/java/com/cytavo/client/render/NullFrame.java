package com.cytavo.client.render;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/// An immutable snapshot of one null figure: its seven part matrices plus the
/// jitter and visibility results. The generation check discards a frame of a
/// figure that has since been retired.
public record NullFrame(NullActor actor, long generation, Vec3 position,
						Matrix4f[] parts, float brightness, float alpha, int light) {
	public boolean visible() {
		// Hidden if this figure alone was evicted, or if all figures were retired after the frame
		// was built.
		return actor.alive && generation == NullApparitions.generation();
	}

	/// Red near the player, fading toward white with distance.
	public int eyeColor() {
		// Brightness 0 gives pure red; 0.5 gives channel 127, 0xFFFF7F7F; 1 gives white.
		int channel = (int) (brightness * 255.0f);
		return 0xff000000 | 0xff << 16 | channel << 8 | channel;
	}

	/// White with the flickering alpha.
	public int bodyColor() {
		// An alpha of 1 gives 0xFFFFFFFF. Lower alpha only lowers the top byte.
		return ((int) (alpha * 255.0f)) << 24 | 0xffffff;
	}
}

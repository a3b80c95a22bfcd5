package com.cytavo.client.render;

import it.unimi.dsi.fastutil.HashCommon;

import java.util.Random;

import net.minecraft.core.Direction;

import org.joml.Matrix4f;

/// Pure pose math shared by the AMS renderers.
public final class AMSPoses {
	private AMSPoses() {}

	/// rotation angle in degrees: 3 degrees per 100 ms
	public static int rotation(long now) {
		// Modulo is taken before the times 3, so results run 0 to 1077; 360 steps of 3 make 1080,
		// so the wrap from 1077 to 0 is still a 3° step. At 1000 ms: 10 × 3 = 30°.
		return (int) (now / 100 % 360) * 3;
	}

	/// Yaw in degrees of the AMS body for a horizontal facing.
	public static float bodyYaw(Direction facing) {
		return switch (facing) {
			case EAST -> 0F;
			case SOUTH -> 270F;
			case WEST -> 180F;
			case NORTH -> 90F;
			// UP and DOWN throw.
			default -> throw new IllegalArgumentException("Vertical AMS facing " + facing);
		};
	}

	/// Fills the seven sphere frames: the outer sphere, the half-size inner one, and five
	/// counter-rotating spheres of growing size.
	public static void sphereFrames(Matrix4f m, Matrix4f[] frames, long now, float size) {
		int spin = rotation(now);
		// centre above the block, turned, sized by the core and spun
		m.translation(0.5F, 5.5F, 0.5F).rotateY((float) Math.PI).scale(size).rotateY((float) Math.toRadians(spin));
		frames[0].set(m).scale(1.1F);
		// Halved for the inner sphere, then doubled back for the rest.
		m.scale(0.5F);
		frames[1].set(m);
		m.scale(2F);
		for (int i = 2; i < 7; i++) {
			// The turns add up on m: spheres 2, 4 and 6 end at -spin, 3 and 5 at +spin.
			m.rotateY((float) Math.toRadians((i % 2 == 0 ? -2 : 2) * spin));
			if (i == 6) frames[i].set(m);
			else {
				float scale = switch (i) {
					case 2 -> 0.6F;
					case 3 -> 0.7F;
					case 4 -> 0.8F;
					case 5 -> 0.9F;
					default -> throw new AssertionError();
				};
				m.scale(scale);
				frames[i].set(m);
				// Undoing the scale keeps the sizes 0.6 to 0.9 from compounding; sphere 6 keeps
				// full size.
				m.scale(1F / scale);
			}
		}
	}

	/// Frame of a stabilizer beam: turned with the body, moved to the core level and stretched
	/// along its axis.
	public static void stabilizer(Matrix4f m, Direction facing, float beam) {
		// After the turns the beam runs along local x, starts 2.5 out and stretches 4 long, with
		// beam as its width and height.
		m.translation(0.5F, 0F, 0.5F)
				.rotateY((float) Math.toRadians(bodyYaw(facing)))
				.rotateY((float) -(Math.PI / 2))
				.translate(2.5F, 5.5F, 0F)
				.scale(4F, beam, beam);
	}

	/// Frame of emitter arc segment `seg`, sheared from the previous point to this one; the
	/// matrix is changed in place.
	public static void emitter(Matrix4f m, int seg, float width, double[] noisePoints) {
		// Segment seg reads offsets 2·seg and 2·seg+1, so seg must stay below points.length / 2.
		int anchor = seg * 2;
		int parent = anchor - 2;
		float x = (float) noisePoints[anchor];
		float z = (float) noisePoints[anchor + 1];
		// the first segment starts on the centre line
		float px = parent < 0 ? 0 : (float) noisePoints[parent];
		float pz = parent < 0 ? 0 : (float) noisePoints[parent + 1];
		// m10 and m12 shift x and z by (px - x, pz - z) per unit of local y, leaning the segment
		// toward the previous point; m31 puts each segment one block below the last.
		m.identity()
				.m00(width)
				.m11(1F)
				.m22(width)
				.m10(px - x)
				.m12(pz - z)
				.m30(0.5F + x)
				.m31(-seg - 1)
				.m32(0.5F + z);
	}

	/// the straight emitter beam: one column 7 blocks down
	public static void emitterStraight(Matrix4f m, float width) {
		m.translation(0.5F, -7F, 0.5F).scale(width, 7F, width);
	}

	public static long frameSeed(long driver, long tick) {
		return HashCommon.mix(driver ^ tick);
	}

	/// Fills the points with offsets in [-0.5, 0.5) drawn from the given seed.
	public static void noise(Random random, double[] points, long seed) {
		random.setSeed(seed);
		// nextDouble is in [0, 1), so the shift by 0.5 centres the range.
		for (int i = 0; i < points.length; i++) points[i] = random.nextDouble() - 0.5;
	}
}

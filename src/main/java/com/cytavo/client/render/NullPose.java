/*
 * Builds the seven part matrices of a null figure from its interpolated angles, age and jitter. A
 * root matrix turns the model by body yaw, flips it upright and applies the jitter; every part
 * then copies the root and adds its own pivot and rotation, in the order of PARTS.
 */
package com.cytavo.client.render;

import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public final class NullPose {
	/// Model child names, in the order `parts` returns their matrices.
	public static final String[] PARTS = {"head", "body", "right_arm", "left_arm", "right_leg", "left_leg", "hat"};

	private NullPose() {}

	public static Matrix4f[] parts(float bodyYaw, float headYaw, float pitch, float age,
								   double jitterX, double jitterY, double jitterZ) {
		Matrix4f root = new Matrix4f()
				.rotateY((180.0f - bodyYaw) * Mth.DEG_TO_RAD)
				.scale(-1, -1, 1)
				.translate(0, -1.501f, 0)
				.translate((float) jitterX, (float) jitterY, (float) jitterZ);
		// Limb sway in radians: at age 0 legZ is 0.1 and legX is 0; legZ stays within 0 to 0.1 and
		// legX within ±0.05. The two arms sway mirrored, and the legs do not move.
		float legZ = Mth.cos(age * 0.09f) * 0.05f + 0.05f;
		float legX = Mth.sin(age * 0.067f) * 0.05f;
		float headYawRadians = (headYaw - bodyYaw) * Mth.DEG_TO_RAD;
		float pitchRadians = pitch * Mth.DEG_TO_RAD;
		return new Matrix4f[] {
				part(root, 0, 0, 0, pitchRadians, headYawRadians, 0),
				new Matrix4f(root),
				part(root, -5, 2, 0, legX, 0, legZ),
				part(root, 5, 2, 0, -legX, 0, -legZ),
				part(root, -1.9f, 12, 0.1f, 0, 0, 0),
				part(root, 1.9f, 12, 0.1f, 0, 0, 0),
				part(root, 0, 0, 0, pitchRadians, headYawRadians, 0)
		};
	}

	private static Matrix4f part(Matrix4f root, float x, float y, float z, float xRotation, float yRotation,
								 float zRotation) {
		return new Matrix4f(root).translate(x / 16, y / 16, z / 16)
				.rotateZ(zRotation).rotateY(yRotation).rotateX(xRotation);
	}
}

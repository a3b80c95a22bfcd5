/*
 * Returns a velocity that circles a ring of radius roller around a center. The direction toward
 * the ring point is turned in the XY plane by an angle that grows with the distance past the ring.
 * The result is then turned by yaw about Y and scaled by speed.
 */
package com.cytavo.entity.effect;

import net.minecraft.util.Mth;

/**
 * Computes the motion of a particle rolling around a toroidal center.
 */
public final class TorexMotion {
	private TorexMotion() {
	}

	public record Vector(double x, double y, double z) {
	}

	public static Vector toroidal(
			double centerX,
			double centerY,
			double centerZ,
			double particleX,
			double particleY,
			double particleZ,
			double roller,
			float yaw,
			double speed
	) {

		var difX = centerX - particleX;
		var difY = centerY - particleY;
		var difZ = centerZ - particleZ;

		var length = (float) Math.sqrt(difX * difX + difY * difY + difZ * difZ);

		// perimeterDistance is 0 on the ring and negative inside it. For example, length =
		// 2·roller gives d=1, roll≈0.632 and pitchSource≈0.99 rad. Far away, pitchSource
		// approaches π/2.
		var perimeterDistance = length / roller - 1.0;
		var roll = 1.0 - Math.pow(Math.E, -perimeterDistance);
		var pitchSource = (float) (roll * Math.PI * 0.5);

		// This is the offset from the center to the sphere of radius roller, pointing toward the
		// particle.
		var unitPerimeterX = -difX / length * roller;
		var unitPerimeterY = -difY / length * roller;
		var unitPerimeterZ = -difZ / length * roller;

		var cosPitchSource = Mth.cos(pitchSource);
		var sinPitchSource = Mth.sin(pitchSource);

		// The offset is rotated by pitchSource in XY and Z is left unrotated. Subtracting the
		// particle position gives the direction to the rotated point.
		var vecX = centerX + (unitPerimeterX * cosPitchSource + unitPerimeterY * sinPitchSource) - particleX;
		var vecY = centerY + (unitPerimeterY * cosPitchSource - unitPerimeterX * sinPitchSource) - particleY;
		var vecZ = centerZ + unitPerimeterZ - particleZ;

		// Normalize
		var len = (float) Math.sqrt(vecX * vecX + vecY * vecY + vecZ * vecZ);
		// Near-zero vectors become zero velocity instead of being divided.
		if (len < 0.0001) {
			vecX = 0;
			vecY = 0;
			vecZ = 0;
		} else {
			vecX /= len;
			vecY /= len;
			vecZ /= len;
		}

		// Mth.cos takes radians, so yaw must be given in radians, not degrees.
		var cosYaw = Mth.cos(yaw);
		var sinYaw = Mth.sin(yaw);


		var dX = speed * (vecX * cosYaw + vecZ * sinYaw);
		var dY = speed * vecY;
		var dZ = speed * (vecZ * cosYaw - vecX * sinYaw);

		return new Vector(dX, dY, dZ);
	}
}

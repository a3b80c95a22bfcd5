/*
 * Flywheel formulas: wheel radius from part size, contact damage, rotation of an entity's feet
 * about the shaft, and a circular hit test in the wheel's plane.
 */
package com.cytavo.blockentity.machine.turbine;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public final class TurbineFlywheelMath {
	private TurbineFlywheelMath() { }

	/**
	 * Integer division rounds the size down to even before adding one, so sizes 4 and 5 both give
	 * 5/2+1 = 3.5.
	 */
	public static double radius(int size) { return (size / 2 * 2 + 1) / 2D + 1D; }
	public static double damage(double weight, double rps) {
		return Math.max(0D, Math.pow(weight, 0.5D) / 2D * rps);
	}

	public static Vec3 rotateFeet(Vec3 feet, Vec3 center, Direction forward, double deltaAngle) {
		// South and west facings use +1, north and east use -1, which sets the rotation sense
		// about the forward axis.
		double multiplier = forward == Direction.SOUTH || forward == Direction.WEST ? 1D : -1D;
		Vector3d offset = new Vector3d(feet.x - center.x, feet.y - center.y, feet.z - center.z);
		new Quaterniond().rotationAxis(Math.toRadians(deltaAngle * -multiplier),
				forward.getStepX(), 0D, forward.getStepZ()).transform(offset);
		return new Vec3(offset.x + center.x, offset.y + center.y, offset.z + center.z);
	}

	public static boolean intersects(Vec3 feet, double height, double width,
			Vec3 center, Direction forward, double radius) {
		double horizontal = forward.getAxis() == Direction.Axis.X ? feet.z - center.z : feet.x - center.x;
		double vertical = feet.y - center.y;
		// Tests both the feet and the head point against radius-0.75 plus half the width; radius
		// 2.5 and width 0.6 give 2.05.
		double threshold = radius - 1D + 0.25D + width / 2D;
		return Math.hypot(horizontal, vertical) < threshold ||
				Math.hypot(horizontal, vertical + height) < threshold;
	}
}

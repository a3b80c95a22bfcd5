/*
 * Rotation snapshot of one component for rendering; angle(partial) interpolates, e.g. previous 10,
 * current 20, partial 0.25 gives 12.5.
 */
package com.cytavo.blockentity.machine.turbine;

public record TurbineComponentFrame(
		double previousAngle,
		double angle,
		double bladeDiameter,
		boolean assembled
) {
	public static final TurbineComponentFrame EMPTY =
			new TurbineComponentFrame(0, 0, 0, false);

	public double angle(float partial) { return previousAngle + (angle - previousAngle) * partial; }
}

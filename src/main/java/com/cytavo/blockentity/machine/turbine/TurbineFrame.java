/*
 * Render snapshot of a whole turbine: rotation, speed, turbulence, length and per-stage data.
 * angle(partial) interpolates between previous and current angle.
 */
package com.cytavo.blockentity.machine.turbine;

public record TurbineFrame(
		double previousAngle,
		double angle,
		double rps,
		double turbulence,
		int length,
		TurbineFrame.Stage[] stages
) {
	public static final TurbineFrame EMPTY =
			new TurbineFrame(0, 0, 0, 0, 0, new Stage[0]);

	public record Stage(int size, int consumed, int[] positions, int[] receiving) { }

	public double angle(float partial) { return previousAngle + (angle - previousAngle) * partial; }
}

/*
 * Stateless static formulas turn a rotation speed or a duration into sound volumes and a step
 * value; register does nothing.
 */
package com.cytavo.sound;

public final class APRSounds {

	private APRSounds() {}

	public static void register() {}

	public static float turbineVolume(double rpm) {
		return (float) Math.pow(rpm / 60.0, .75);
	}

	public static float turbineAtDistance(float volume, double dist, int turbineCount) {
		// Quarter of volume up to dist equal to turbineCount, falling off quadratically to zero 30
		// blocks further; halfway, (1 - 0.5)^2 * 0.25, gives 0.0625 of volume.
		return (float) (Math.pow(1 - Math.clamp((dist - turbineCount) / 30.0, 0, 1), 2) * 0.25 * volume);
	}

	public static float pipeVolume(double rpm) {
		return (float) (Math.pow(Math.max(rpm - 65.0, 0) / 35.0, 3) * 0.8);
	}

	public static double stressStep(int dur) {
		return Math.pow(dur / 600.0, 0.9) * 64;
	}

	public static float stressVolume(int dur) {
		return (float) (0.25 + 13.75 * Math.clamp(Math.pow(dur / 600.0, 4.0), 0, 1));
	}

}

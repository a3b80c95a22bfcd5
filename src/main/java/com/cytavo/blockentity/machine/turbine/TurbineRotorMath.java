/*
 * Stateless formulas for turbine rotor dynamics, display and sound, working in rotations per
 * second and converting to radians per second with TWO_PI where torque needs it. equilibrium
 * solves for the speed at which drive torque balances generator, friction and windage losses.
 * advanceBounded takes one explicit step toward that speed without passing it. The remaining
 * methods map speed to generated power, blade drive, surge turbulence, animation angle and sound
 * levels.
 */
package com.cytavo.blockentity.machine.turbine;

final class TurbineRotorMath {
	static final double TWO_PI = Math.PI * 2d;
	static final double GEAR_SCALE = 0.05d;

	private TurbineRotorMath() {
	}

	static int overdriveBoost(int level) {
		return switch (level) {
			case 1 -> 10;
			case 2 -> 25;
			case 3 -> 40;
			default -> 0;
		};
	}

	static double radius(int size) {
		// Sizes below 2 are raised to 2, so the smallest radius is 0.7.
		return Math.max(size,2) * 0.35d;
	}

	static double inletWhirl(double specificWork,double coefficient) {
		// Work of zero or less gives no whirl. Otherwise whirl grows with sqrt(2·work), so
		// quadrupling the work only doubles the whirl.
		return specificWork <= 0d ? 0d : Math.sqrt(2d * Math.max(specificWork,0d)) * coefficient;
	}

	static double generatorTorque(double omega,double load,double limit) {
		// Load times omega, capped at ±limit, so the generator brakes in proportion to speed until
		// it saturates.
		return Math.min(Math.max(load * omega,-limit),limit);
	}

	static double frictionTorque(double rps,double coulomb,double epsilon,double viscous) {
		// tanh(rps/epsilon) is a smooth sign, so Coulomb friction reaches full strength only once
		// rps is well above epsilon.
		return coulomb * Math.tanh(rps / epsilon) + viscous * rps;
	}

	static double windageTorque(double rps,double windage) {
		// Grows with the square of speed but keeps the sign of rps, so it always opposes rotation.
		return windage * rps * Math.abs(rps);
	}

	private static double netTorque(double rps,double intercept,double slope,double load,double limit,double coulomb,double epsilon,double viscous,double windage) {
		double omega = rps * TWO_PI;
		return intercept - slope * omega - generatorTorque(omega,load,limit)
			- frictionTorque(rps,coulomb,epsilon,viscous)
			- windageTorque(rps,windage);
	}

	/**
	 * Returns 0 if net torque at rest is not positive. Otherwise it doubles an upper bound,
	 * starting at the linear no-load speed or 1, until torque turns non-positive or the bound
	 * reaches 1,000,000. A bound that is still positive is returned as is; otherwise 48 bisection
	 * steps shrink the bracket by 2^48. For example, intercept 10, slope 1 and no losses give
	 * 10/(2π) ≈ 1.59, where torque is already 0, so bisection converges there.
	 */
	static double equilibrium(double intercept,double slope,double load,double limit,double coulomb,double epsilon,double viscous,double windage) {
		if (netTorque(0d,intercept,slope,load,limit,coulomb,epsilon,viscous,windage) <= 0d)
			return 0d;
		double low = 0d;
		double linearNoLoad = slope > 1e-6d ? intercept / (slope * TWO_PI) : 0d;
		double high = Math.max(linearNoLoad,1d);
		double highTorque = netTorque(high,intercept,slope,load,limit,coulomb,epsilon,viscous,windage);
		while (highTorque > 0d && high < 1_000_000d) {
			low = high;
			high *= 2d;
			highTorque = netTorque(high,intercept,slope,load,limit,coulomb,epsilon,viscous,windage);
		}
		if (highTorque > 0d)
			return high;
		for (int i = 0 ; i < 48 ; i++) {
			double middle = (low + high) / 2d;
			if (netTorque(middle,intercept,slope,load,limit,coulomb,epsilon,viscous,windage) > 0d)
				low = middle;
			else
				high = middle;
		}
		return (low + high) / 2d;
	}

	static double advance(double rps,double drive,double generator,double friction,double windage,double weight,double inertiaScale) {
		double omega = rps * TWO_PI;
		// An explicit Euler step on angular speed, with inertia equal to weight·inertiaScale,
		// scaled down by GEAR_SCALE.
		omega += (drive - generator - friction - windage) / (weight * inertiaScale) * GEAR_SCALE;
		return omega / TWO_PI;
	}

	static double advanceBounded(double rps,double drive,double generator,double friction,double windage,double weight,double inertiaScale,double equilibrium) {
		double next = advance(rps,drive,generator,friction,windage,weight,inertiaScale);
		// A zero weight or inertia makes the step non-finite, and this throws instead of storing
		// it.
		if (!Double.isFinite(next) || !Double.isFinite(equilibrium))
			throw new IllegalStateException("Non-finite turbine rotational step");
		// The clamp keeps the new speed between the old speed and the equilibrium, so a large step
		// cannot overshoot and oscillate.
		return Math.clamp(next,Math.min(rps,equilibrium),Math.max(rps,equilibrium));
	}

	static long generated(double generatorTorque,double rps,double scale) {
		// Mechanical power torque·omega times scale, with negative power floored to 0 and
		// truncated to a long.
		return (long)Math.max(generatorTorque * (rps * TWO_PI) * scale,0d);
	}

	static double bladeDrive(double omega,double gear,double radius,double whirl,double torqueScale) {
		// Drive falls as the blade tip speed approaches the whirl, and reverses beyond it.
		return torqueScale * (whirl - omega * gear * radius) * gear;
	}

	static double surge(double targetRps,double rps,double governedRps) {
		// Zero once rps reaches the lower of target and governed speed. A deficit of 24 gives 1/5
		// = 0.2, and a deficit of 48 gives 32/5 = 6.4.
		return Math.pow(Math.max(Math.min(targetRps,governedRps) - rps,0d) / 24d,5d) / 5d;
	}

	static double bladeStackTurbulence(int stacked,int optimal,int consumed) {
		// At stacked equal to optimal this gives 0.015, and it rises with the fifth power of the
		// ratio. min(consumed, 1) makes it 0 when nothing is consumed.
		return 0.015d * Math.pow((double)stacked / optimal,5d) * Math.min(consumed,1);
	}

	static double visualDeltaAngle(double rps) {
		return Math.pow(rps * 360d,0.9d) / 20d;
	}

	static float soundRatio(double rps) {
		// Equals 1 at 60 rps, giving volume 0.25 and pitch 1.5.
		return (float)Math.pow(rps / 60d,0.75d);
	}

	static float soundVolume(double rps) {
		return 0.25f * soundRatio(rps);
	}

	static float soundPitch(double rps) {
		return 0.5f + soundRatio(rps);
	}

	static double soundAtDistance(float volume,double distance) {
		// Full volume within 5 blocks, falling off with a 3.5 power curve to silence at 35 blocks.
		return volume * Math.pow(Math.max(0d,1d - Math.max(0d,distance - 5d) / 30d),3.5d);
	}

	static double stressVolume(double rps) {
		// Silent up to 65 rps, reaching 0.4 at 100 rps and growing with the cube of the excess
		// after that.
		return 0.4d * Math.pow(Math.max(rps - 65d,0d) / 35d,3d);
	}
}

/*
 * A table of fixed constants: each material gets one RadiationSpectrum, built once when the class
 * initialises, and callers read the public fields directly. Most spectra are written out band by
 * band. The schrabidium grades are derived from schrabidium326 through multiply, so changing that
 * one spectrum moves all three grades. The comment groups order the fields by element, then by
 * source kind.
 */
package com.cytavo.hazard;

/**
 * Radiation of the nuclear materials, split into bands, in RAD/s per item (one ingot or one rod's
 * worth). Argument order: alpha, beta, xray, gamma, neutrons, radon, activation. The band totals
 * follow the host's plain radiation scale; the split follows how each isotope decays: alpha
 * emitters are mostly alpha, the light fission-chain daughters beta, spontaneous fission and the
 * beryllium sources neutrons, the uranium, thorium and radium chains breathe some radon, and spent
 * material carries activation.
 */
public final class CursedRadiationValues {
	/**
	 * Holds only constants and is never instantiated.
	 */
	private CursedRadiationValues() {}

	// Uranium
	public static final RadiationSpectrum uranium = new RadiationSpectrum(0.30, 0.02, 0.0, 0.02, 0.0, 0.01, 0.0);
	/**
	 * Band total 5.0, almost all alpha with a little gamma.
	 */
	public static final RadiationSpectrum uranium233 = new RadiationSpectrum(4.5, 0.0, 0.0, 0.5, 0.0, 0.0, 0.0);
	public static final RadiationSpectrum uranium235 = new RadiationSpectrum(0.85, 0.0, 0.0, 0.15, 0.0, 0.0, 0.0);
	/**
	 * Total 0.25: 0.22 alpha, 0.02 beta and 0.01 radon.
	 */
	public static final RadiationSpectrum uranium238 = new RadiationSpectrum(0.22, 0.02, 0.0, 0.0, 0.0, 0.01, 0.0);
	public static final RadiationSpectrum uraniumFuel = new RadiationSpectrum(0.42, 0.02, 0.0, 0.06, 0.0, 0.0, 0.0);

	// Thorium
	public static final RadiationSpectrum thorium232 = new RadiationSpectrum(0.08, 0.0, 0.0, 0.0, 0.0, 0.02, 0.0);
	/**
	 * Total 1.75, against 0.10 for thorium232.
	 */
	public static final RadiationSpectrum thoriumFuel = new RadiationSpectrum(1.2, 0.0, 0.0, 0.45, 0.0, 0.1, 0.0);

	// Neptunium
	public static final RadiationSpectrum neptunium237 = new RadiationSpectrum(2.2, 0.0, 0.0, 0.3, 0.0, 0.0, 0.0);
	public static final RadiationSpectrum neptuniumFuel = new RadiationSpectrum(1.3, 0.0, 0.0, 0.2, 0.0, 0.0, 0.0);

	// Plutonium
	public static final RadiationSpectrum plutonium = new RadiationSpectrum(6.0, 1.0, 0.0, 0.2, 0.3, 0.0, 0.0);
	public static final RadiationSpectrum plutoniumRG = new RadiationSpectrum(5.0, 0.8, 0.0, 0.2, 0.25, 0.0, 0.0);
	/**
	 * Total 10.0, of which 0.5 is neutrons.
	 */
	public static final RadiationSpectrum plutonium238 = new RadiationSpectrum(9.4, 0.0, 0.0, 0.1, 0.5, 0.0, 0.0);
	public static final RadiationSpectrum plutonium239 = new RadiationSpectrum(4.9, 0.0, 0.0, 0.1, 0.0, 0.0, 0.0);
	/**
	 * Total 7.5, with the largest neutron band of the plutonium entries at 1.0.
	 */
	public static final RadiationSpectrum plutonium240 = new RadiationSpectrum(6.5, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0);
	/**
	 * Total 25.0, of which 24.0 is beta.
	 */
	public static final RadiationSpectrum plutonium241 = new RadiationSpectrum(0.5, 24.0, 0.0, 0.5, 0.0, 0.0, 0.0);
	public static final RadiationSpectrum plutoniumFuel = new RadiationSpectrum(3.6, 0.4, 0.0, 0.1, 0.15, 0.0, 0.0);

	// Americium
	public static final RadiationSpectrum americium241 = new RadiationSpectrum(7.0, 0.0, 0.5, 1.0, 0.0, 0.0, 0.0);
	/**
	 * Total 9.5, mostly beta, where americium241 is mostly alpha.
	 */
	public static final RadiationSpectrum americium242 = new RadiationSpectrum(0.5, 7.5, 0.0, 1.5, 0.0, 0.0, 0.0);
	public static final RadiationSpectrum americiumRG = new RadiationSpectrum(6.5, 1.5, 0.2, 0.8, 0.0, 0.0, 0.0);
	public static final RadiationSpectrum americiumFuel = new RadiationSpectrum(3.8, 0.4, 0.1, 0.45, 0.0, 0.0, 0.0);

	// Mixed oxide
	public static final RadiationSpectrum moxie = new RadiationSpectrum(2.0, 0.25, 0.0, 0.15, 0.1, 0.0, 0.0);

	// Schrabidium and solinium: hard gamma, x-rays and neutrons
	public static final RadiationSpectrum schrabidium326 = new RadiationSpectrum(3.0, 0.0, 2.0, 6.0, 4.0, 0.0, 0.0);
	/**
	 * Field initialisers run in textual order, so schrabidium326 must stay declared above these
	 * three or it would still be null here.
	 */
	public static final RadiationSpectrum schrabidiumLow = schrabidium326.multiply(0.2);
	public static final RadiationSpectrum schrabidiumMedium = schrabidium326.multiply(0.4);
	public static final RadiationSpectrum schrabidiumHigh = schrabidium326.multiply(0.7);
	/**
	 * Total 17.5, with more gamma and neutrons than schrabidium326's total of 15.0.
	 */
	public static final RadiationSpectrum solinium327 = new RadiationSpectrum(2.0, 0.0, 2.5, 7.0, 6.0, 0.0, 0.0);

	// Short-lived emitters
	public static final RadiationSpectrum polonium210 = new RadiationSpectrum(74.9, 0.0, 0.0, 0.1, 0.0, 0.0, 0.0);
	public static final RadiationSpectrum gold198 = new RadiationSpectrum(0.0, 350.0, 0.0, 150.0, 0.0, 0.0, 0.0);
	/**
	 * All 10000 is in beta, with nothing in any other band.
	 */
	public static final RadiationSpectrum lead209 = new RadiationSpectrum(0.0, 10000.0, 0.0, 0.0, 0.0, 0.0, 0.0);

	// Beryllium neutron sources: the alpha emitter's alphas knock neutrons out of the beryllium
	public static final RadiationSpectrum radium226be = new RadiationSpectrum(1.0, 0.0, 0.0, 6.0, 15.0, 0.5, 0.0);
	/**
	 * Total 225, of which 200 is neutrons, the most of the three beryllium sources.
	 */
	public static final RadiationSpectrum polonium210be = new RadiationSpectrum(10.0, 0.0, 0.0, 15.0, 200.0, 0.0, 0.0);
	public static final RadiationSpectrum plutonium238be = new RadiationSpectrum(3.0, 0.0, 0.0, 2.0, 25.0, 0.0, 0.0);

	// Spent fuel: fission products (beta, gamma) and activated cladding
	public static final RadiationSpectrum wasteUranium = new RadiationSpectrum(1.0, 7.0, 0.0, 6.0, 0.5, 0.0, 0.5);
	/**
	 * Total 20.0; every waste entry carries some activation, from 0.2 to 1.0.
	 */
	public static final RadiationSpectrum wastePlutonium = new RadiationSpectrum(2.5, 8.0, 0.0, 7.0, 2.0, 0.0, 0.5);
	public static final RadiationSpectrum wasteThorium = new RadiationSpectrum(0.5, 5.0, 0.0, 4.0, 0.0, 0.3, 0.2);
	public static final RadiationSpectrum wasteMOX = new RadiationSpectrum(1.5, 7.5, 0.0, 6.5, 1.5, 0.0, 0.5);
	/**
	 * Total 40.0, the only waste entry with x-rays and the only one with no alpha.
	 */
	public static final RadiationSpectrum wasteSchrabidium = new RadiationSpectrum(0.0, 6.0, 3.0, 18.0, 12.0, 0.0, 1.0);

	// Balefire
	public static final RadiationSpectrum balefire = new RadiationSpectrum(0.0, 10000.0, 40000.0, 150000.0, 100000.0, 0.0, 0.0);
}

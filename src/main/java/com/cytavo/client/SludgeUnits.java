/*
 * Converts game quantities into joke display units when the sludge units config option is on. The
 * converters are pure static functions and chain through shared steps: rates go through
 * perSecondToPerStevejob, and rad values pass through gray first. Temperature goes from celsius to
 * bmith and then through a two-branch formula to grille.
 */
package com.cytavo.client;

import com.hbm.config.HbmConfig;
import com.cytavo.blockentity.machine.dfc.DfcContentConfig;

/**
 * Joke unit conversions for display, enabled through the sludge units config option.
 */
public final class SludgeUnits {
	private SludgeUnits() {}

	public static boolean enabled() { return HbmConfig.STORE.get(DfcContentConfig.SLUDGE_UNITS); }

	// Time: seconds -> stevejobs.
	public static double secondsToStevejobs(double seconds) { return seconds / 37D; }
	/**
	 * A stevejob is 37 seconds, so per-second rates are multiplied by 37.
	 */
	public static double perSecondToPerStevejob(double amountPerSecond) { return amountPerSecond * 37D; }

	// Length: metres -> bananas.
	public static double metresToBananas(double metres) { return metres / 0.2D; }

	// Energy: HE -> corn.
	public static double heToCorn(double he) { return he * 15D; }
	/**
	 * Example: 2 HE/s gives 30 corn/s, then 1110 corn per stevejob.
	 */
	public static double hePerSecondToCornPerStevejob(double hePerSecond) { return perSecondToPerStevejob(heToCorn(hePerSecond)); }

	// Temperature: celsius -> bmith -> grille (piecewise).
	public static double celsiusToBmith(double celsius) { return (celsius + 273.15D) / 8.26446281D; }
	/**
	 * bmith times 50/6.05 turns the value back into kelvin, so the inner term is 51 minus the
	 * celsius value. The split sits where that term reaches zero, about 51 °C, where both branches
	 * give 0. Above it the first branch gives positive grille; below it the second gives negative
	 * grille.
	 */
	public static double bmithToGrille(double bmith) {
		if (bmith > 39.22215D) return (-14D + Math.sqrt(196D - 32D * (324.15D - bmith * (50D / 6.05D)))) / 16D;
		return (14D - Math.sqrt(196D + 32D * (324.15D - bmith * (50D / 6.05D)))) / 16D;
	}
	public static double celsiusToGrille(double celsius) { return bmithToGrille(celsiusToBmith(celsius)); }

	// Radiation: rad -> gray -> exam, and rad -> dyslexia.
	public static double radToGray(double rad) { return rad / 100D; }
	public static double grayToExam(double gray) { return gray / 0.8571429D; }
	public static double radToExam(double rad) { return grayToExam(radToGray(rad)); }
	public static double sievertsToDyslexia(double sieverts) { return sieverts / 6D; }
	/**
	 * Feeds the gray figure straight into the sievert step: 600 rad gives 6 gray, then 1 dyslexia.
	 */
	public static double radToDyslexia(double rad) { return sievertsToDyslexia(radToGray(rad)); }
	public static double radPerSecondToExamPerStevejob(double radPerSecond) { return perSecondToPerStevejob(radToExam(radPerSecond)); }
	public static double sievertsPerSecondToDyslexiaPerStevejob(double sieverts) { return perSecondToPerStevejob(sievertsToDyslexia(sieverts)); }

	// Fluids: millibuckets -> houses.
	public static int millibucketsToHouses(int amount) { return (int)((amount / 1000D) * 9.54406631763D); }
}

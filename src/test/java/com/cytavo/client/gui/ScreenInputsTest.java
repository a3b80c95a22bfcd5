/*
 * Calls the static helpers that screens use to turn widget input into values before sending. It
 * covers the APR lever's mapping between pixel x and the control value, the DFC pulse parser and
 * formatter with SI suffixes, and the DFC bars' scaling. Each helper is a pure function, so the
 * tests only compare inputs with outputs.
 */
package com.cytavo.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** What the screens turn their widgets into before sending: the APR lever's control value, the DFC presets' pulses, the bars. */
class ScreenInputsTest {
	@Test
	void theAprLeverMapsItsTrackOntoControlTenToAHundred() {
		// The asserted values fit a 33-pixel track starting at x 140: (156.5 - 140) / 33 = 0.5,
		// and 10 + 0.5 × 90 = 55.
		assertEquals(55, APRMainScreen.controlAt(156.5), 1e-9);
		// Input outside the track clamps to the ends, 10 and 100.
		assertEquals(10, APRMainScreen.controlAt(0));
		assertEquals(100, APRMainScreen.controlAt(400));
		// 45 / 90 × 33 = 16.5 is truncated to 16.
		assertEquals(16, APRMainScreen.leverOffset(55));
		assertEquals(0, APRMainScreen.leverOffset(10));
		assertEquals(33, APRMainScreen.leverOffset(100));
		// Dropping the handle where it is drawn keeps the value within one pixel's worth.
		for (double value = 10; value <= 100; value += 7.5)
			assertEquals(value, APRMainScreen.controlAt(138 + APRMainScreen.leverOffset(value) + 2), 90 / 33D);
	}

	@Test
	void dfcPulsesReadSiSuffixesAndWriteTheirShortestForm() {
		assertEquals(1500, DfcScreen.pulse("1.5k"));
		// Whitespace is trimmed, and a space may sit between the number and the suffix.
		assertEquals(2_000_000, DfcScreen.pulse(" 2 M "));
		// 3E is 3 × 10^18, which still fits in a long.
		assertEquals(3_000_000_000_000_000_000L, DfcScreen.pulse("3E"));
		// A value that is not a whole number of pulses is refused with an arithmetic error, not a
		// format error.
		assertThrows(ArithmeticException.class, () -> DfcScreen.pulse("1.5"));
		// 10E is 10^19, which is above Long.MAX_VALUE (about 9.22 × 10^18), so it overflows.
		assertThrows(ArithmeticException.class, () -> DfcScreen.pulse("10E"));
		assertThrows(NumberFormatException.class, () -> DfcScreen.pulse("-3"));
		assertThrows(NumberFormatException.class, () -> DfcScreen.pulse(" "));
		assertThrows(NumberFormatException.class, () -> DfcScreen.pulse("k"));
		assertEquals("1.5k", DfcScreen.pulseText(1500));
		assertEquals("2M", DfcScreen.pulseText(2_000_000));
		// No suffix writes 1,234,567 exactly, so it stays in plain digits.
		assertEquals("1234567", DfcScreen.pulseText(1_234_567));
		assertEquals("999", DfcScreen.pulseText(999));
		for (long pulse : new long[] {0, 999, 1500, 1_234_567, 25_000_000_000L, Long.MAX_VALUE})
			assertEquals(pulse, DfcScreen.pulse(DfcScreen.pulseText(pulse)));
		// Bars clamp their ratio and truncate.
		assertEquals(17, DfcScreen.scaled(50, 100, 35));
		assertEquals(0, DfcScreen.scaled(-5, 100, 35));
		// A ratio of 3 is clamped to 1, which gives the full 52.
		assertEquals(52, DfcScreen.scaled(3e11, 1e11, 52));
	}
}

/*
 * Holds fixed text positions for instrument scale labels as value strings with x and y offsets.
 * LARGE and SQUARE each hold 11 entries, and knob(n) returns the layout for a knob with n
 * positions. Callers only read these lists: List.of makes them immutable, so changing a layout
 * means editing the literals here.
 */
package com.cytavo.client;

import java.util.List;

public final class InstrumentScaleLayouts {
	/**
	 * Holds the text drawn for one scale mark and where it goes.
	 */
	public record Label(String value,float x,float y) {}
	/**
	 * Labels go from 0 at the far left to 100 at the far right over an arc. 0 and 100 both sit at
	 * y 29.5, and 50 sits at the extreme y of -38.5.
	 */
	public static final List<Label> LARGE = List.of(
			new Label("0",   -78F,       29.5F),
			new Label("10",  -73.671844F, 8.486844F),
			new Label("20",  -63.013157F,-10.469398F),
			new Label("30",  -46.9694F,  -25.513155F),
			new Label("40",  -27.013155F,-35.171844F),
			new Label("50",   -5F,       -38.5F),
			new Label("60",   17.013155F,-35.171844F),
			new Label("70",   36.9694F,  -25.513155F),
			new Label("80",   53.013157F,-10.469398F),
			new Label("90",   63.671844F, 8.486844F),
			new Label("100",  64F,        29.5F)
	);
	/**
	 * Even values from 0 to 10 alternate with "·" marks for the odd steps between them. They sweep
	 * from (-40, 29.5) to about (29.1, -38.5).
	 */
	public static final List<Label> SQUARE = List.of(
			new Label("0",   -40F,       29.5F),
			new Label("·",   -39.145844F,18.755905F),
			new Label("2",   -36.604836F, 8.281726F),
			new Label("·",   -32.44081F, -1.6594034F),
			new Label("4",   -26.758377F,-10.8177395F),
			new Label("·",   -19.700293F,-18.963203F),
			new Label("6",   -11.44387F, -25.891165F),
			new Label("·",    -2.1965296F,-31.427576F),
			new Label("8",     7.8094144F,-35.433353F),
			new Label("·",    18.322592F, -37.807858F),
			new Label("10",   29.078886F, -38.49144F)
	);
	/**
	 * Entry k holds k+1 labels. Label 0 is always at (-2.5, -31), and each following label lies
	 * 360/(k+1) degrees further round a circle of radius 28 centred at (-2.5, -3). For example,
	 * the four-label list puts them at (-2.5, -31), (25.5, -3), (-2.5, 25) and (-30.5, -3).
	 */
	private static final List<List<Label>> KNOB = List.of(
			List.of(
					new Label("0",   -2.5F,     -31F)
			),
			List.of(
					new Label("0",   -2.5F,     -31F),
					new Label("1",   -2.5F,      25F)
			),
			List.of(
					new Label("0",   -2.5F,     -31F),
					new Label("1",   21.74871F,  11F),
					new Label("2",  -26.74871F,  11F)
			),
			List.of(
					new Label("0",   -2.5F,     -31F),
					new Label("1",   25.5F,      -3F),
					new Label("2",   -2.5F,      25F),
					new Label("3",  -30.5F,      -3F)
			),
			List.of(
					new Label("0",   -2.5F,     -31F),
					new Label("1",   24.129583F, -11.652476F),
					new Label("2",   13.957987F,  19.652475F),
					new Label("3",  -18.957987F,  19.652475F),
					new Label("4",  -29.129583F, -11.652476F)
			),
			List.of(
					new Label("0",   -2.5F,      -31F),
					new Label("1",   21.74871F,  -17F),
					new Label("2",   21.74871F,   11F),
					new Label("3",   -2.5F,       25F),
					new Label("4",  -26.74871F,   11F),
					new Label("5",  -26.74871F,  -17F)
			),
			List.of(
					new Label("0",   -2.5F,      -31F),
					new Label("1",   19.391281F, -20.457714F),
					new Label("2",   24.797981F,  3.230586F),
					new Label("3",     9.648745F,  22.227129F),
					new Label("4",   -14.648745F,  22.227129F),
					new Label("5",   -29.797981F,  3.230586F),
					new Label("6",   -24.391281F, -20.457714F)
			),
			List.of(
					new Label("0",   -2.5F,      -31F),
					new Label("1",   17.29899F,  -22.79899F),
					new Label("2",   25.5F,       -3F),
					new Label("3",   17.29899F,   16.79899F),
					new Label("4",   -2.5F,       25F),
					new Label("5",  -22.29899F,   16.79899F),
					new Label("6",  -30.5F,      -3F),
					new Label("7",  -22.29899F,  -22.79899F)
			),
			List.of(
					new Label("0",   -2.5F,      -31F),
					new Label("1",   15.498053F, -24.449244F),
					new Label("2",   25.074617F, -7.862149F),
					new Label("3",   21.74871F,   11F),
					new Label("4",   7.076564F,  23.311394F),
					new Label("5",  -12.076564F, 23.311394F),
					new Label("6",  -26.74871F,  11F),
					new Label("7",  -30.074617F, -7.862149F),
					new Label("8",  -20.498053F, -24.449244F)
			),
			List.of(
					new Label("0",   -2.5F,      -31F),
					new Label("1",   13.957987F, -25.652475F),
					new Label("2",   24.129583F, -11.652476F),
					new Label("3",   24.129583F,  5.652476F),
					new Label("4",   13.957987F,  19.652475F),
					new Label("5",   -2.5F,       25F),
					new Label("6",  -18.957987F,  19.652475F),
					new Label("7",  -29.129583F,  5.652476F),
					new Label("8",  -29.129583F, -11.652476F),
					new Label("9",  -18.957987F, -25.652475F)
			),
			List.of(
					new Label("0",  -2.5F,      -31F),
					new Label("1",  12.637943F, -26.5551F),
					new Label("2",  22.969696F, -14.63162F),
					new Label("3",  25.215F,     0.9848155F),
					new Label("4",  18.660988F,  15.336101F),
					new Label("5",   5.3885117F, 23.865803F),
					new Label("6",  -10.388512F, 23.865803F),
					new Label("7",  -23.660988F, 15.336101F),
					new Label("8",  -30.215F,     0.9848155F),
					new Label("9",  -27.969696F, -14.63162F),
					new Label("10", -21.637943F, -26.5551F)
			)
	);
	/**
	 * Valid from 1 to 11 positions, and the list returned has exactly that many labels. Any other
	 * value makes List.get throw IndexOutOfBoundsException.
	 */
	public static List<Label> knob(int positions) {
		return KNOB.get(positions-1);
	}
	private InstrumentScaleLayouts() {}
}

/*
 * Decides whether instrument footprints fit on a panel. The panel's usable rectangle comes from
 * its tilt and edge offsets, and each control's rectangle from fillBox. canPlace answers yes or no
 * for one candidate, while validate throws a PanelFormatException carrying an error code and edit
 * path for the first footprint that is degenerate, overhangs or overlaps an earlier one.
 */
package com.cytavo.control;

import java.util.ArrayList;
import java.util.List;

public final class PanelLayout {
	private PanelLayout() {
	}

	public record Rectangle(float left,float top,float right,float bottom) {
		/**
		 * False for NaN or infinite edges and for zero or negative width or height.
		 */
		public boolean finitePositive() {
			return Float.isFinite(left) && Float.isFinite(top) && Float.isFinite(right) &&
					Float.isFinite(bottom) && left < right && top < bottom;
		}

		/**
		 * Edges are inclusive, so a footprint touching the panel border still counts as inside.
		 */
		public boolean contains(Rectangle other) {
			return other.left >= left && other.top >= top &&
					other.right <= right && other.bottom <= bottom;
		}

		/**
		 * The comparisons are strict, so rectangles sharing only an edge do not overlap: x-ranges
		 * 0..1 and 1..2 fail the test 1 > 1.
		 */
		public boolean overlaps(Rectangle other) {
			return left < other.right && right > other.left &&
					top < other.bottom && bottom > other.top;
		}

		public float[] toArray() {
			return new float[]{left,top,right,bottom};
		}

		/**
		 * deltaA shifts both horizontal edges, deltaB both vertical edges.
		 */
		public Rectangle translated(float deltaA,float deltaB) {
			return new Rectangle(left + deltaA,top + deltaB,right + deltaA,bottom + deltaB);
		}
	}

	public static Rectangle bounds(ControlPanel panel) {
		// Width is fixed at 10, centred on 0, while height is 10 divided by the cosine of the
		// tilt. Angle 0 gives height 10, and angle π/3 gives 20. Offsets trim fractions off each
		// edge: d from the left, b from the right, a from the top, c from the bottom. Near a right
		// angle the height becomes non-finite and later checks reject it.
		float height = (float)(10D / Math.cos(Math.abs(panel.angle())));
		return new Rectangle(
				-5 + panel.dOffset() * 10,
				-height / 2 + panel.aOffset() * height,
				5 - panel.bOffset() * 10,
				height / 2 - panel.cOffset() * height
		);
	}

	public static Rectangle footprint(Control control) {
		float[] values = new float[4];
		// fillBox fills left, top, right and bottom in that order, matching the Rectangle
		// components.
		control.fillBox(values);
		return new Rectangle(values[0],values[1],values[2],values[3]);
	}

	public static boolean canPlace(ControlPanel panel,Control candidate) {
		Rectangle container = bounds(panel);
		Rectangle rectangle = footprint(candidate);
		if (!container.finitePositive() || !rectangle.finitePositive() || !container.contains(rectangle))
			return false;
		for (Control control : panel.controls) {
			// Skipping the candidate by identity lets a control already on the panel be rechecked
			// at a new position without colliding with itself.
			if (control == candidate) continue;
			if (rectangle.overlaps(footprint(control))) return false;
		}
		return true;
	}

	public static void validate(ControlPanel panel) {
		validate(panel, panel.controls);
	}

	public static void validateReplacement(ControlPanel panel,Control original,Control replacement) {
		// The check runs on a copy with the replacement in the original's slot, so the panel
		// itself is untouched whether or not validation passes.
		ArrayList<Control> controls = new ArrayList<>(panel.controls);
		int index = controls.indexOf(original);
		if (index < 0) throw new IllegalStateException("Edited instrument is absent from its panel");
		controls.set(index,replacement);
		validate(panel,controls);
	}

	private static void validate(ControlPanel panel,List<Control> controls) {
		Rectangle container = bounds(panel);
		if (!container.finitePositive())
			throw new PanelFormatException(
					EditError.INVALID_GEOMETRY,
					EditPath.of(EditPath.Field.GEOMETRY),
					"Panel layout has no finite positive area"
			);
		// Each footprint is checked only against earlier accepted ones, so every pair is compared
		// once. An overlap error's path names the later control's index plus the earlier control's
		// id.
		Rectangle[] rectangles = new Rectangle[controls.size()];
		for (int index = 0; index < rectangles.length; index++) {
			Rectangle rectangle = footprint(controls.get(index));
			EditPath path = EditPath.of(EditPath.Field.CONTROLS).element(index);
			if (!rectangle.finitePositive())
				throw new PanelFormatException(
						EditError.INVALID_GEOMETRY,
						path,
						"Instrument footprint has no finite positive area"
				);
			if (!container.contains(rectangle))
				throw new PanelFormatException(
						EditError.OVERHANG,
						path,
						"Instrument footprint leaves the panel"
				);
			for (int previous = 0; previous < index; previous++) if (rectangle.overlaps(rectangles[previous]))
				throw new PanelFormatException(
						EditError.OVERLAP,
						path.entry(controls.get(previous).id().toString()),
						"Instrument footprints overlap"
				);
			rectangles[index] = rectangle;
		}
	}
}

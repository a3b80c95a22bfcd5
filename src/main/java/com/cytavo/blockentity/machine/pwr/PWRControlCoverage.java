/*
 * Works out how much of a receiver's length the control rods leave open, as spans on a 0 to 1
 * scale. It also computes the per-tick step that moves a rod toward its target.
 */
package com.cytavo.blockentity.machine.pwr;

import java.util.ArrayList;
import java.util.List;

final class PWRControlCoverage {

	record Span(double min, double max) {}

	/**
	 * A control column over a receiver: {@code topDepth} is measured from the column top,
	 * {@code height} is the column length.
	 */
	record Rod(int topDepth, int height, double position) {}

	private PWRControlCoverage() {
	}

	/**
	 * Returns every pairwise overlap. Spans that only touch are kept as zero-length spans.
	 */
	static List<Span> intersect(List<Span> left, List<Span> right) {
		List<Span> spans = new ArrayList<>();
		for (Span first : left) for (Span second : right) {
			double min = Math.max(first.min, second.min);
			double max = Math.min(first.max, second.max);
			if (min <= max) spans.add(new Span(min, max));
		}
		return spans;
	}

	/**
	 * Each rod contributes up to two open spans: one growing from the top and one from the bottom.
	 * These are intersected with what is already open, and the result is summed. For example, with
	 * topDepth 0, height 4 and length 4, coveredBottom equals the position and coveredTop is 0. A
	 * position of 0.5 therefore opens [0.5, 1], giving 0.5.
	 */
	static double open(List<Span> base, List<Rod> targets, int length) {
		List<Span> open = base;
		for (Rod target : targets) {
			double bottomStart = (double)(target.topDepth + target.height - length) / target.height;
			double topStart = (double)target.topDepth / target.height;
			double bottomEnd = bottomStart + (double)length / target.height;
			double topEnd = topStart - (double)length / target.height;
			double coveredBottom = Math.max((target.position - bottomStart) / (bottomEnd - bottomStart), 0);
			double coveredTop = Math.max((target.position - topStart) / (topEnd - topStart), 0);
			List<Span> spans = new ArrayList<>(2);
			if (coveredTop > 0) spans.add(new Span(0, coveredTop));
			if (coveredBottom > 0) spans.add(new Span(1 - coveredBottom, 1));
			// Any single rod that leaves nothing open closes the receiver entirely.
			if (spans.isEmpty()) return 0;
			open = intersect(open, spans);
		}
		double result = 0;
		for (Span span : open) result += Math.abs(span.max - span.min);
		return result;
	}

	/** Legacy rods travel 0.10 blocks/s; modern rods 0.22 blocks/s. */
	static double move(double position, double target, int rodHeight, boolean modern) {
		// The per-tick step is the block speed divided by 20 ticks and by the rod height. Once the
		// remaining distance is below one step, the position snaps to the target.
		double step = (modern ? 0.22D : 0.10D) / 20D / rodHeight;
		return Math.abs(target - position) < step ? target : position + Math.signum(target - position) * step;
	}
}

/*
 * Publishes a uniformly drawn whole number between Min and Max inclusive, using the level's random
 * source or one passed in. Inputs are truncated toward zero, so Min 0.9 and Max 3.7 draw from 0 to
 * 3.
 */
package com.cytavo.control.nodes.cursed;

import com.cytavo.control.ControlProblem;
import com.cytavo.control.InputPort;
import com.cytavo.control.OutputPort;
import com.cytavo.control.ValueType;
import com.cytavo.control.nodes.Node;
import com.cytavo.control.types.DataValueFloat;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

public class NodeRNG extends Node {
	public final OutputPort<DataValueFloat> outRandom;
	public final InputPort<DataValueFloat> inMin;
	public final InputPort<DataValueFloat> inMax;
	private final RandomSource random;

	public NodeRNG(float x, float y, Level level) {
		this(x,y,level.getRandom());
	}
	public NodeRNG(float x, float y, RandomSource rng) {
		super(x, y);
		this.random = rng;
		this.outRandom = output("Random",ValueType.NUMBER,new DataValueFloat(0));
		this.inMin = input("Min",ValueType.NUMBER,new DataValueFloat(0));
		this.inMax = input("Max",ValueType.NUMBER,new DataValueFloat(1));
		recalcSize();
	}

	@Override
	public String type() {
		return "cytavo_rng";
	}

	@Override
	protected boolean tracksDependencyChanges() {
		return false;
	}

	@Override
	protected void compute() {
		float rawMin = inMin.read().value();
		float rawMax = inMax.read().value();
		int min = (int)rawMin;
		int max = (int)rawMax;
		// Equal bounds are allowed and yield that value; a fault is raised only when Min is above
		// Max after truncation.
		if (min>max) throw fault(ControlProblem.INVALID_RANGE, min + "," + max);

		// The span is computed in long because max-min+1 overflows int for wide ranges. For Min 0
		// and Max 1 the span is 2, so nextInt(2)+0 yields 0 or 1.
		long span = (long)max-(long)min+1L;
		if (span<=Integer.MAX_VALUE) {
			DataValueFloat next = new DataValueFloat(random.nextInt((int)span)+min);
			outRandom.publish(next);
			return;
		}

		// The full int range does not fit nextInt(bound), so draw and reject a limited number of times
		for (int retries = 0; retries<64; retries++) {
			int candidate = random.nextInt();
			if (candidate>=min && candidate<=max) {
				DataValueFloat next = new DataValueFloat(candidate);
				outRandom.publish(next);
				return;
			}
		}
		// Faults rather than looping without bound when every one of the 64 draws falls outside
		// the range.
		throw fault(ControlProblem.EVALUATION_BUDGET, Integer.toString(64));
	}
}

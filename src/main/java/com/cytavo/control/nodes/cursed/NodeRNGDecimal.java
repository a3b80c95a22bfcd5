/*
 * Publishes a random float in the half-open range from Min up to but excluding Max, drawing from
 * the level's random source or one passed in.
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

public class NodeRNGDecimal extends Node {
	public final OutputPort<DataValueFloat> outRandom;
	public final InputPort<DataValueFloat> inMin;
	public final InputPort<DataValueFloat> inMax;
	private final RandomSource random;

	public NodeRNGDecimal(float x, float y, Level level) {
		this(x,y,level.getRandom());
	}
	public NodeRNGDecimal(float x, float y, RandomSource rng) {
		super(x, y);
		this.random = rng;
		this.outRandom = output("Random",ValueType.NUMBER,new DataValueFloat(0));
		this.inMin = input("Min",ValueType.NUMBER,new DataValueFloat(0));
		this.inMax = input("Max",ValueType.NUMBER,new DataValueFloat(1));
		recalcSize();
	}

	@Override
	public String type() {
		return "cytavo_rng_d";
	}

	@Override
	protected boolean tracksDependencyChanges() {
		return false;
	}

	@Override
	protected void compute() {
		float min = inMin.read().value();
		float max = inMax.read().value();
		// Equal bounds fault as well, because an empty half-open interval has no value to return.
		if (min>=max) throw fault(ControlProblem.INVALID_RANGE, min + "," + max);
		// The span is taken in double so max-min cannot overflow float for bounds such as -3e38
		// and 3e38. For Min 1 and Max 2 with the largest nextFloat, 1 - 2^-24, the double 2 -
		// 2^-24 rounds to 2.0f when cast.
		float sample = (float)(min + random.nextFloat()*((double)max-min));
		// If floating-point rounding reaches max, keep the interval half-open.
		if (sample>=max) sample = Math.nextDown(max);
		outRandom.publish(new DataValueFloat(sample));
	}
}

/*
 * Scans every sample of the attached graph control and publishes the largest on Highest and the
 * smallest on Lowest. When the control is not a GraphControl, or holds no samples, both outputs
 * publish 0.
 */
package com.cytavo.control.nodes.cursed;

import com.cytavo.control.Control;
import com.cytavo.control.ControlProblem;
import com.cytavo.control.OutputPort;
import com.cytavo.control.ValueType;
import com.cytavo.control.graph.GraphControl;
import com.cytavo.control.nodes.Node;
import com.cytavo.control.types.DataValueFloat;

public class NodeGraphBounds extends Node {
	public final OutputPort<DataValueFloat> outHighest;
	public final OutputPort<DataValueFloat> outLowest;
	private final Control ctrl;

	public NodeGraphBounds(float x, float y, Control ctrl) {
		super(x, y);
		this.ctrl = ctrl;
		this.outHighest = output("Highest", ValueType.NUMBER, new DataValueFloat(1));
		this.outLowest = output("Lowest", ValueType.NUMBER, new DataValueFloat(0));
		recalcSize();
	}

	@Override
	public String type() {
		return "cytavo_graph_bounds";
	}

	/**
	 * False because the result comes from the control's samples rather than from any input port.
	 */
	@Override
	protected boolean cacheResult() {
		return false;
	}

	@Override
	protected void compute() {
		if (ctrl instanceof GraphControl graphCtrl) {
			double lowest = 0;
			double highest = 0;
			// The first sample seeds both bounds, so an all-negative graph is not compared against
			// the starting 0.
			boolean seeded = false;
			int count = graphCtrl.sampleCount();
			for (int i = 0; i < count; i++) {
				double sample = graphCtrl.sample(i);
				lowest = seeded ? Math.min(lowest, sample) : sample;
				highest = seeded ? Math.max(highest, sample) : sample;
				seeded = true;
			}
			// A NaN sample turns the bounds into NaN, and a double outside float range becomes
			// infinite when cast; both cases fault instead of publishing.
			if (!Float.isFinite((float)lowest) || !Float.isFinite((float)highest))
				throw fault(ControlProblem.MATH_DOMAIN, lowest + "," + highest);
			outHighest.publish(new DataValueFloat((float)highest));
			outLowest.publish(new DataValueFloat((float)lowest));
		} else {
			outHighest.publish(new DataValueFloat(0));
			outLowest.publish(new DataValueFloat(0));
		}
	}
}

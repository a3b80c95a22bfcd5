/*
 * Output node that, on each output pass, sends its numeric input to the control when that control
 * is a GraphControl.
 */
package com.cytavo.control.nodes.cursed;

import com.cytavo.control.Control;
import com.cytavo.control.ControlProvider;
import com.cytavo.control.InputPort;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.ValueType;
import com.cytavo.control.graph.GraphControl;
import com.cytavo.control.nodes.NodeOutput;
import com.cytavo.control.types.DataValueFloat;

import java.util.Map;

import net.minecraft.core.BlockPos;

public class NodeGraphAdd extends NodeOutput {
	public final InputPort<DataValueFloat> inValue;
	private final Control ctrl;

	public NodeGraphAdd(float x, float y, Control ctrl) {
		super(x, y);
		this.ctrl = ctrl;
		inValue = input("Value", ValueType.NUMBER, new DataValueFloat(0));

		recalcSize();
	}

	@Override
	public String type() {
		return "cytavo_graph";
	}

	@Override
	public boolean doOutput(ControlProvider from, Map<String, NodeSystem> sendNodeMap, Map<String, BlockPos> links) {
		// Any other control receives nothing, yet the method still reports true.
		if (ctrl instanceof GraphControl ctp) {
			ctp.pushValue(inValue.read().value());
			return true;
		}
		return true;
	}
}

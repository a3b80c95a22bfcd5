/*
 * Abstract base for nodes that act through doOutput, given the provider, the loaded node systems
 * and an index map; calling compute on one always faults with INVALID_OUTPUT.
 */
package com.cytavo.control.nodes;

import com.cytavo.control.ControlProblem;
import com.cytavo.control.ControlProvider;
import com.cytavo.control.NodeSystem;

import java.util.Map;

import net.minecraft.core.BlockPos;

public abstract class NodeOutput extends Node {
	public NodeOutput(float x,float y) { super(x, y); }

	@Override
	protected void compute() {
		throw fault(ControlProblem.INVALID_OUTPUT, "NodeOutput");
	}

	public abstract boolean doOutput(ControlProvider parent, Map<String,NodeSystem> loadedBPs, Map<String, BlockPos> indexMap);
}

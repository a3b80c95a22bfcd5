/*
 * Runs an IC10Program as a node, with the program hosted through a PanelIC10Host built from the
 * control. Each compute passes the composite input to the program, then publishes the resulting
 * state's output, error text and line. The program is bound to the owning block entity when one is
 * attached. Its state is saved in the same tag as the node's own data.
 */
package com.cytavo.control.nodes;

import com.cytavo.control.Control;
import com.cytavo.control.InputPort;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.OutputPort;
import com.cytavo.control.PanelIC10Host;
import com.cytavo.control.ValueType;
import com.cytavo.control.ic10.IC10Program;
import com.cytavo.control.ic10.IC10State;
import com.cytavo.control.types.DataValueComposite;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class NodeIC10 extends Node {
	public final OutputPort<DataValueComposite> outOutput;
	public final OutputPort<DataValueString> outError;
	public final OutputPort<DataValueFloat> outLine;
	public final InputPort<DataValueComposite> inInput;
	public final Control ctrl;
	public final IC10Program program;

	public NodeIC10(float x, float y, Control ctrl) {
		super(x, y);
		this.ctrl = ctrl;
		// Each node owns its own program instance, so its state persists across computes.
		program = new IC10Program(new PanelIC10Host(ctrl));
		editorElements = 2;
		outOutput = output("Output", ValueType.COMPOSITE, new DataValueComposite());
		outError = output("Error", ValueType.STRING, new DataValueString(""));
		outLine = output("Line", ValueType.NUMBER, new DataValueFloat(0));
		inInput = input("Input", ValueType.COMPOSITE, new DataValueComposite());
		recalcSize();
	}

	@Override
	public String type() {
		return "cytavo_ic10";
	}

	@Override
	protected void onOwnerBound(BlockEntity owner) {
		program.bindOwner(owner);
	}

	@Override
	protected boolean tracksDependencyChanges() {
		return false;
	}

	@Override
	protected void compute() {
		program.update(inInput);
		final IC10State state = program.state();
		outOutput.publish(state.output());
		final String err = state.error();
		// A null error is published as an empty string, so the Error port always carries a string.
		outError.publish(new DataValueString(err==null?"":err));
		// The state's line is published minus one, so a state line of 1 appears as 0.
		outLine.publish(new DataValueFloat(state.line()-1));
	}
	@Override
	public CompoundTag writeToNBT(CompoundTag tag, NodeSystem sys) {
		// The program writes into the same tag that the base class fills afterwards.
		program.writeToNBT(tag);
		return super.writeToNBT(tag,sys);
	}

	@Override
	public void readFromNBT(CompoundTag tag,NodeSystem sys) {
		this.requireDetachedDefinition();
		// The base data is read first and the program's last, the reverse of the order used when
		// writing.
		super.readFromNBT(tag,sys);
		program.readFromNBT(tag);
	}
}

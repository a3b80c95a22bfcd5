/*
 * A 6 by 6 by 0.5 panel button backed by two boolean variables, both declared false. Its
 * "ctrl_press" receive graph, named the same as its one out event, plays a button sound and feeds
 * a NOT node's result into both variables. Its "tick" graph passes IS_PUSHED through a NodeBuffer
 * whose output enables a function that resets both variables.
 */
package com.cytavo.control.controls;

import com.cytavo.control.Control;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.InputPort;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.OutputPort;
import com.cytavo.control.nodes.NodeBoolean;
import com.cytavo.control.nodes.NodeBuffer;
import com.cytavo.control.nodes.NodeFunction;
import com.cytavo.control.nodes.NodeGetVar;
import com.cytavo.control.nodes.NodeSetVar;
import com.cytavo.control.nodes.cursed.NodeSounder;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueFloat;

import java.util.Collections;
import java.util.List;

public class LargeButton extends Control {
	public LargeButton(String name, String registryName, ControlPanel panel) {
		super(name, registryName, panel);
		declareVariable(InstrumentValues.IS_PUSHED, new DataValueBoolean(false));
		declareVariable(InstrumentValues.IS_LIT, new DataValueBoolean(false));
	}
	@Override
	public float[] getSize() {
		return new float[]{ 6, 6, 0.5f };
	}

	@Override
	public List<String> getOutEvents() {
		return Collections.singletonList("ctrl_press");
	}

	@Override
	public Control newControl(ControlPanel controlPanel) {
		// Builds a fresh instance for the given panel, keeping this control's name and registry
		// name.
		return new LargeButton(name(),registryName,controlPanel);
	}

	@Override
	public void populateDefaultNodes(List<ControlEvent> receiveEvents) {
		var ctrl_press = new NodeSystem(this, NodeSystem.GraphMode.RECEIVE, "ctrl_press");
		{
			var sound = new NodeSounder(230, 40);
			sound.setSound(NodeSounder.NodeSnd.BUTTON);
			ctrl_press.addNode(sound);

			// This node's input is left unconnected here, and its single result drives both
			// setters, so a press always writes the same value to IS_LIT and IS_PUSHED.
			var not = new NodeBoolean(170, 100).setData(NodeBoolean.BoolOperation.NOT);
			ctrl_press.addNode(not);

			var litSetter = new NodeSetVar(230, 140, this);
			InputPort<DataValueBoolean> litInput = litSetter.bindVariable(InstrumentValues.IS_LIT, false);
			litInput.connect(not.result());
			ctrl_press.addNode(litSetter);

			var pushedSetter = new NodeSetVar(230, 90, this);
			InputPort<DataValueBoolean> pushedInput = pushedSetter.bindVariable(InstrumentValues.IS_PUSHED, false);
			pushedInput.connect(not.result());
			ctrl_press.addNode(pushedSetter);
		}
		this.setGraph(NodeSystem.GraphMode.RECEIVE,"ctrl_press",ctrl_press);
		var tick = new NodeSystem(this, NodeSystem.GraphMode.RECEIVE, "tick");
		{
			var pushedGetter = new NodeGetVar(170,100,this);
			OutputPort<DataValueBoolean> pushedOutput = pushedGetter.bindVariable(InstrumentValues.IS_PUSHED,false);
			tick.addNode(pushedGetter);

			var buffer = new NodeBuffer(230,120);
			buffer.booleanInput().connect(pushedOutput);
			// The delay gets a default of 45 rather than a connection, so the wait set here is
			// fixed unless the graph is edited.
			buffer.delay().setDefault(new DataValueFloat(45f));
			tick.addNode(buffer);

			var function = new NodeFunction(290,130);
			NodeSystem resetSubsystem = new NodeSystem(this);
			{
				InstrumentNodes.reset(resetSubsystem, InstrumentValues.IS_PUSHED,290,90);
				InstrumentNodes.reset(resetSubsystem, InstrumentValues.IS_LIT,290,140);
			}

			function.enable().connect(buffer.booleanOutput());
			tick.addNode(function);
			// The function node is added to tick first and its body is then replaced with the
			// subsystem built above, so the two false-writing setters belong to the function
			// rather than being top-level tick nodes.
			tick.replaceFunctionBody(function,resetSubsystem);
		}
		this.setGraph(NodeSystem.GraphMode.RECEIVE,"tick",tick);
	}
}

/*
 * Output node that, each time a send is offered to a receiver, reads Cancel and returns its
 * negation; the caller treats a false return as a cancelled send.
 */
package com.cytavo.control.nodes;

import com.cytavo.control.ControlProvider;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.TruthInputPort;

import java.util.Map;

import net.minecraft.core.BlockPos;

/**
 * In a send graph, stops the event from going to the receiver being offered while Cancel holds.
 * An unwired Cancel is true, so a bare node cancels every send.
 */
public class NodeCancelEvent extends NodeOutput {
	public final TruthInputPort inCancel;

	public NodeCancelEvent(float x,float y) {
		super(x,y);
		inCancel = inputTruth("Cancel",true);
		recalcSize();
	}

	@Override
	public String type() {
		return "cancelEvent";
	}

	/**
	 * False cancels the send.
	 */
	@Override
	public boolean doOutput(ControlProvider parent,Map<String,NodeSystem> loadedBPs,Map<String,BlockPos> indexMap) {
		// Cancel true, including the unwired default, yields false here.
		return !inCancel.read().value();
	}
}

/*
 * Caches the Enable input's boolean in condition on each compute. enabled() evaluates first and
 * then returns it, and preserveEventBinding returns a restorer that puts back the value captured
 * at call time.
 */
package com.cytavo.control.nodes;

import com.cytavo.control.TruthInputPort;

public final class NodeFunction extends Node {
	public final TruthInputPort inEnable = inputTruth("Enable",false);
	private boolean condition;
	public NodeFunction(float panelX,float panelY){
		super(panelX,panelY);
		editorElements = 1;
		this.recalcSize();
	}
	public TruthInputPort enable() { return inEnable; }
	public boolean enabled() { evaluateState(); return condition; }
	@Override public String type(){
		return "function";
	}
	@Override protected Runnable preserveEventBinding() {
		boolean carried = condition;
		return () -> condition = carried;
	}
	@Override protected void compute(){
		condition = inEnable.read().value();
	}
}

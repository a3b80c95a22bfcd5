/*
 * Output node that fills a registered control event's fields from its inputs and broadcasts the
 * event to the output block positions. The constructor fixes a palette of 1 to 128 distinct event
 * names. setEvent picks one of them and rebuilds one input per event field plus a Cancel input.
 * doOutput either broadcasts to every position at once or, when sendNodeMap holds a node system
 * for the event, lets that system decide per position.
 */
package com.cytavo.control.nodes;

import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlEventSystem;
import com.cytavo.control.ControlEvents;
import com.cytavo.control.ControlProvider;
import com.cytavo.control.EventKey;
import com.cytavo.control.InputPort;
import com.cytavo.control.NodeConnection;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.PanelFormatException;
import com.cytavo.control.PanelTagRead;
import com.cytavo.control.PortEdits;
import com.cytavo.control.types.DataValueBoolean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public class NodeEventBroadcast extends NodeOutput{
	private String eventName;
	private final List<String> broadcastableEvents;
	private List<InputPort<?>> eventInputs = List.of();
	private InputPort<DataValueBoolean> cancel;
	public NodeEventBroadcast(float panelX,float panelY,List<ControlEvent> broadcastableEvents){
		super(panelX,panelY);
		if (broadcastableEvents.isEmpty() || broadcastableEvents.size() > 128)
			throw new PanelFormatException("Invalid broadcast event count: "+broadcastableEvents.size());
		this.broadcastableEvents = broadcastableEvents.stream()
				.map(event -> event.name)
				.toList();
		if (new HashSet<>(this.broadcastableEvents).size() != this.broadcastableEvents.size())
			throw new PanelFormatException("Duplicate broadcast event choices");
		editorElements = 1;
		setEvent(this.broadcastableEvents.getFirst());
	}
	@Override public String type(){return"eventBroadcast";}
	@Override public CompoundTag writeToNBT(CompoundTag tag,NodeSystem system){
		tag.putString("eventName",eventName);
		CompoundTag itemList = new CompoundTag();
		for (int i = 0; i < broadcastableEvents.size(); i++)
			itemList.putString("item"+i,broadcastableEvents.get(i));
		tag.put("itemList",itemList);
		return super.writeToNBT(tag,system);
	}
	@Override public void readFromNBT(CompoundTag tag,NodeSystem system){
		requireDetachedDefinition();
		setEvent(PanelTagRead.text(tag,"eventName",128));
		super.readFromNBT(tag,system);
	}
	@Override public boolean doOutput(ControlProvider provider,Map<String,NodeSystem> sendNodeMap,Map<String,BlockPos> outputs){
		ControlEvent event = ControlEvent.newEvent(eventName);
		for (InputPort<?> field : eventInputs)
			event.setDynamic(field.name, field.read());
		// Cancel is checked after the event is built; a cancelled output still returns true but
		// broadcasts nothing.
		if (cancel.read().value()) return true;
		ControlEventSystem events = ControlEventSystem.get(provider.getControlWorld());
		NodeSystem subNodes = sendNodeMap==null?null:sendNodeMap.get(eventName);
		if (subNodes==null)
			events.broadcastEvent(provider.getControlPos(),event,outputs.values());
		else {
			// i is the zero-based position of each output in the map's value order and is passed
			// to executeSend. Only positions for which it returns true receive the event.
			int i = 0;
			for (BlockPos entry : outputs.values()) {
				if (subNodes.executeSend(provider,sendNodeMap,outputs,event,i++))
					events.broadcastEvent(provider.getControlPos(),event,entry);
			}
		}
		return true;
	}
	public List<String> broadcastChoices() { return broadcastableEvents; }
	public String eventName() { return eventName; }

	public void setEvent(String newEvent) {
		requireDetachedDefinition();
		Objects.requireNonNull(newEvent);
		if (!broadcastableEvents.contains(newEvent))
			throw new PanelFormatException("Event is not in this broadcast palette: "+newEvent);
		ControlEvent.getRegisteredEvent(newEvent);
		// changed is computed before eventName is overwritten. Reselecting the same event still
		// rebuilds the ports but does not mark saved state as changed.
		boolean changed = !newEvent.equals(eventName);
		for (NodeConnection<?> wire : inputs) PortEdits.disconnect(wire);
		resetInputs();
		eventName = newEvent;
		List<InputPort<?>> next = new ArrayList<>();
		for (EventKey<?> key : ControlEvents.definition(newEvent).fields())
			next.add(ValuePrototype.logicalInput(this,key));
		eventInputs = List.copyOf(next);
		// Cancel is created after the field inputs, so it is always the last input.
		cancel = inputTruth("Cancel",false);
		recalcSize();
		resetEvaluation();
		if (changed) savedStateChanged();
	}
}

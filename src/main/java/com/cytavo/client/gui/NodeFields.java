/*
 * Builds the editable controls shown for a selected graph node, picking them by the node's runtime
 * class, and leaves layout and input handling to the caller. Each dropdown option or text callback
 * first applies its edit to the node and then runs a shared callback. That callback reconciles the
 * node's outputs, notifies the node that its connections changed, and runs the caller's refresh.
 * Edits that can rebuild a node's input ports are wrapped in preserveInputs, which snapshots every
 * input's default and incoming link and restores those the new ports still accept.
 */
package com.cytavo.client.gui;

import com.cytavo.control.InputPort;
import com.cytavo.control.NodeConnection;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.PanelEndpoint;
import com.cytavo.control.PortEdits;
import com.cytavo.control.editor.NodeCatalog;
import com.cytavo.control.nodes.Node;
import com.cytavo.control.nodes.NodeBoolean;
import com.cytavo.control.nodes.NodeBuffer;
import com.cytavo.control.nodes.NodeEventBroadcast;
import com.cytavo.control.nodes.NodeFunction;
import com.cytavo.control.nodes.NodeGetVar;
import com.cytavo.control.nodes.NodeIC10;
import com.cytavo.control.nodes.NodeMath;
import com.cytavo.control.nodes.NodeQueryBlock;
import com.cytavo.control.nodes.NodeRedstoneInput;
import com.cytavo.control.nodes.NodeRedstoneOutput;
import com.cytavo.control.nodes.NodeSetVar;
import com.cytavo.control.nodes.TypedValueNode;
import com.cytavo.control.nodes.cursed.NodeBulkQuery;
import com.cytavo.control.nodes.cursed.NodeFormat;
import com.cytavo.control.nodes.cursed.NodePulse;
import com.cytavo.control.nodes.cursed.NodeSounder;
import com.cytavo.control.nodes.cursed.NodeSummarizer;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueComposite;
import com.cytavo.control.types.DataValueEnum;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

/// Typed controls for the selected node, free of GUI state.
final class NodeFields {
	/**
	 * BUTTON fields use only action, DROPDOWN fields only options, and TEXT fields only value and
	 * changed; the unused members are empty or null.
	 */
	enum Kind { BUTTON, DROPDOWN, TEXT }

	record Field(Kind kind,Component label,String value,List<NodePopup.Option> options,Consumer<String> changed,Runnable action) {}
	/**
	 * Snapshot of one input port taken by preserveInputs: its default, the node and output index
	 * it was wired from, and whether the link draws a line.
	 */
	private record PortValue(DataValue value,Node source,int output,boolean line) {}
	private NodeFields() {}
	/**
	 * The checks form one if/else chain, so only the first matching instanceof branch adds fields,
	 * and a node that matches none gets an empty list.
	 */
	static List<Field> create(ControlPanelScreen screen,NodeSystem system,Node node,Runnable descend,Runnable refresh) {
		List<Field> fields = new ArrayList<>();
		// The order matters: outputs are reconciled and the node notified before refresh runs, so
		// the rebuilt controls read the node's updated state.
		Runnable changed = () -> {
			PortEdits.reconcileOutputs(system,node);
			node.connectionChanged();
			refresh.run();
		};
		if (node instanceof TypedValueNode typed)
			fields.add(drop(valueTypeName(typed.valuePrototype()),valueTypeOptions(typed,changed)));
		else if (node instanceof NodeMath math)
			fields.add(drop(mathName(math.operation()),options(NodeMath.Operation.values(),NodeFields::mathName,op -> preserveInputs(math,() -> math.setData(op)),changed)));
		else if (node instanceof NodeBoolean bool)
			fields.add(drop(Component.literal(bool.operation().name()),options(NodeBoolean.BoolOperation.values(),op -> Component.literal(op.name()),op -> preserveInputs(bool,() -> bool.setData(op)),changed)));
		else if (node instanceof NodeGetVar variable) {
			// Changing scope resets the variable name to empty instead of carrying it into the
			// other scope's variable table.
			fields.add(scope(variable.global(),global -> variable.setData("",global),changed));
			// Names come from the panel's global table or the parent's local table, chosen by the
			// current scope; picking a name keeps that scope.
			fields.add(drop(Component.literal(variable.variableName()),strings((variable.global() ? system.parent.panel.globalVars : system.parent.vars).keySet(),name -> variable.setData(name,variable.global()),changed)));
		} else if (node instanceof NodeSetVar setVariable) {
			fields.add(scope(setVariable.global(),global -> setVariable.setData("",global),changed));
			fields.add(drop(Component.literal(setVariable.variableName()),strings((setVariable.global() ? system.parent.panel.globalVars : system.parent.vars).keySet(),name -> setVariable.setData(name,setVariable.global()),changed)));
			// Offered in the order false, then true, so the unguarded assignment is listed first.
			fields.add(drop(assignmentMode(setVariable.guarded()),options(new Boolean[]{false,true},NodeFields::assignmentMode,setVariable::setGuarded,changed)));
		} else if (node instanceof NodeQueryBlock query) {
			// Picking a link clears the data name and resets the query prototype to a float 0,
			// because the old name belongs to the previous link.
			fields.add(drop(Component.literal(query.queryLink()),strings(system.parent.taggedLinks.keySet(),name -> query.setQuery(name,"",new DataValueFloat(0.0F)),changed)));
			// The endpoint is found only if a link is selected and is still in taggedLinks,
			// matched by position; otherwise it is null, the name list below is empty, and that
			// lambda, which dereferences endpoint, can never run.
			PanelEndpoint endpoint = !query.queryLink().isEmpty() && system.parent.taggedLinks.containsKey(query.queryLink()) ?
				screen.endpoints(system.parent).stream().filter(candidate -> candidate.position().equals(system.parent.taggedLinks.get(query.queryLink()))).findFirst().orElse(null) : null;
			fields.add(drop(Component.literal(query.dataName()),strings(endpoint == null ? List.of() : endpoint.queryNames(),name -> query.setQuery(query.queryLink(),name,endpoint.queryPrototype(name)),changed)));
		} else if (node instanceof NodeBulkQuery bulk) {
			fields.add(drop(Component.literal(bulk.combineMethod().name()),options(NodeBulkQuery.CombineMethod.values(),method -> Component.literal(method.name()),method -> bulk.setData(bulk.dataName(),method),changed)));
			// A LinkedHashSet merges NUMBER-typed query names across all endpoints, dropping
			// duplicates while keeping first-seen order.
			Set<String> names = new LinkedHashSet<>();
			for (PanelEndpoint endpoint : screen.endpoints(system.parent))
				endpoint.queryTypes().forEach((name,type) -> { if (type == DataValue.DataType.NUMBER) names.add(name); });
			fields.add(drop(Component.literal(bulk.dataName()),strings(names,name -> bulk.setData(name,bulk.combineMethod()),changed)));
		} else if (node instanceof NodeSummarizer summary)
			fields.add(drop(Component.literal(summary.combineMethod().name()),options(NodeBulkQuery.CombineMethod.values(),mode -> Component.literal(mode.name()),mode -> summary.setCombineMethod(mode),changed)));
		else if (node instanceof NodeBuffer buffer)
			fields.add(drop(Component.literal(buffer.valueKind().name()),options(NodeBuffer.SignalKind.values(),kind -> Component.literal(kind.name()),kind -> preserveInputs(buffer,() -> buffer.setValueKind(kind)),changed)));
		else if (node instanceof NodePulse pulse)
			fields.add(drop(Component.literal(pulse.mode().name()),options(NodePulse.PulseMode.values(),mode -> Component.literal(mode.name()),mode -> pulse.setMode(mode),changed)));
		else if (node instanceof NodeSounder sound)
			fields.add(drop(Component.literal(sound.sound().name()),options(NodeSounder.NodeSnd.values(),choice -> Component.literal(choice.name()),choice -> sound.setSound(choice),changed)));
		else if (node instanceof NodeFormat format)
			fields.add(new Field(Kind.TEXT,NodeCatalog.Entry.FORMAT.title(),format.format(),List.of(),value -> { format.setData(value);changed.run(); },null));
		else if (node instanceof NodeFunction)
			fields.add(button("gui.cytavo.control.nodes.edit_body",descend));
		else if (node instanceof NodeIC10 ic10) {
			fields.add(button("gui.cytavo.control.nodes.edit_code",() -> screen.push(new IC10Page(screen,system,ic10))));
			// Runs changed after requesting the reset so the panel refreshes like any other edit.
			fields.add(button("gui.cytavo.control.nodes.reset_state",() -> { screen.requestProgramReset(ic10);changed.run(); }));
		} else if (node instanceof NodeEventBroadcast broadcast) {
			// Incoming event names from every endpoint, with duplicates removed in first-seen
			// order.
			List<String> events = screen.endpoints(system.parent).stream().flatMap(endpoint -> endpoint.inEvents().stream()).distinct().toList();
			fields.add(drop(Component.literal(broadcast.eventName()),strings(events,broadcast::setEvent,changed)));
		} else if (node instanceof NodeRedstoneInput input) {
			// Both values are read once, so each dropdown changes only its own half and passes the
			// other's current value; picking a new facing keeps the mode, and vice versa.
			Direction facing = input.facing();
			NodeRedstoneInput.ReadMode mode = input.mode();
			fields.add(drop(Component.literal(facing.getName()),options(Direction.values(),direction -> Component.literal(direction.getName()),direction -> input.setData(direction,mode),changed)));
			fields.add(drop(redstoneMode(true,mode),options(NodeRedstoneInput.ReadMode.values(),choice -> redstoneMode(true,choice),choice -> input.setData(facing,choice),changed)));
		} else if (node instanceof NodeRedstoneOutput output) {
			Direction facing = output.facing();
			NodeRedstoneOutput.OutputMode mode = output.mode();
			fields.add(drop(Component.literal(facing.getName()),options(Direction.values(),direction -> Component.literal(direction.getName()),direction -> output.setData(direction,mode),changed)));
			fields.add(drop(redstoneMode(false,mode),options(NodeRedstoneOutput.OutputMode.values(),choice -> redstoneMode(false,choice),choice -> output.setData(facing,choice),changed)));
		}
		return fields;
	}
	/**
	 * One shared instance per selectable value type; this order is the order of choices
	 * typeOptions offers.
	 */
	private static final List<DataValue> VALUE_PROTOTYPES = List.of(
		new DataValueFloat(0.0F), new DataValueBoolean(false), new DataValueString(""),
		new DataValueComposite(), new DataValueEnum<>(DyeColor.RED), new DataValueEnum<>(Direction.NORTH));
	/**
	 * Enum types are labelled with their domain string as literal text, while the fixed types use
	 * translation keys.
	 */
	private static Component valueTypeName(DataValue value) {
		return switch(value) {
			case DataValueFloat ignored -> Component.translatable("gui.cytavo.panel.number");
			case DataValueBoolean ignored -> Component.translatable("gui.cytavo.panel.boolean");
			case DataValueString ignored -> Component.translatable("gui.cytavo.panel.string");
			case DataValueComposite ignored -> Component.translatable("gui.cytavo.panel.pack");
			case DataValueEnum<?> enumeration -> Component.literal(enumeration.domain());
		};
	}
	private static List<NodePopup.Option> typeOptions(Consumer<DataValue> set) {
		ArrayList<NodePopup.Option> options = new ArrayList<>();
		for (DataValue value : VALUE_PROTOTYPES)
			options.add(new NodePopup.Option(valueTypeName(value),() -> set.accept(value)));
		return options;
	}
	/**
	 * Wrapped in preserveInputs so defaults and links carry over where the new prototype's ports
	 * still accept them, and only then runs changed.
	 */
	private static List<NodePopup.Option> valueTypeOptions(TypedValueNode node,Runnable changed) {
		return typeOptions(value -> {
			preserveInputs(node,() -> node.setValuePrototype(value));
			changed.run();
		});
	}
	/**
	 * Sets a port's default to the chosen prototype and runs no refresh callback of its own.
	 */
	static List<NodePopup.Option> defaultTypeOptions(NodeConnection<?> port) {
		return typeOptions(value -> PortEdits.setDefault(port,value));
	}
	private static Field button(String key,Runnable action) {
		return new Field(Kind.BUTTON,Component.translatable(key),"",List.of(),null,action);
	}
	private static Field drop(Component name,List<NodePopup.Option> choices) {
		return new Field(Kind.DROPDOWN,name,"",choices,null,null);
	}
	private static Component assignmentMode(boolean guarded) {
		return Component.translatable("gui.cytavo.control.nodes.assignment_" + (guarded ? "when" : "always"));
	}
	/**
	 * Lists global before local, and each label uses the same key scheme as the current value.
	 */
	private static Field scope(boolean global,Consumer<Boolean> set,Runnable changed) {
		return drop(Component.translatable("gui.cytavo.control.nodes.scope_" + (global ? "global" : "local")),options(new Boolean[]{true,false},value -> Component.translatable("gui.cytavo.control.nodes.scope_" + (value ? "global" : "local")),set,changed));
	}
	static Component mathName(NodeMath.Operation operation) {
		// Locale.ROOT keeps keys stable under any user locale, e.g. ADD gives
		// "gui.cytavo.control.math.add".
		return Component.translatable("gui.cytavo.control.math." + operation.name().toLowerCase(Locale.ROOT));
	}
	/**
	 * Key is the redstone_input or redstone_output prefix plus the mode name in lower case, e.g. a
	 * mode named X with input true gives "gui.cytavo.control.redstone_input.x".
	 */
	private static Component redstoneMode(boolean input,Enum<?> mode) { return Component.translatable("gui.cytavo.control.redstone_" + (input ? "input." : "output.") + mode.name().toLowerCase(Locale.ROOT)); }
	/**
	 * One option per name in iteration order; each applies the name and then runs changed.
	 */
	private static List<NodePopup.Option> strings(Iterable<String> names,Consumer<String> set,Runnable changed) {
		List<NodePopup.Option> result = new ArrayList<>();
		for (String name : names)
			result.add(new NodePopup.Option(Component.literal(name),() -> { set.accept(name);changed.run(); }));
		return result;
	}
	/**
	 * The array counterpart of strings: options follow the order of values, and each applies its
	 * value before running changed.
	 */
	private static <T>List<NodePopup.Option> options(T[] values,Function<T,Component> name,Consumer<T> set,Runnable changed) {
		return Arrays.stream(values).map(value -> new NodePopup.Option(name.apply(value),() -> { set.accept(value);changed.run(); })).toList();
	}
	/**
	 * Restoring pairs ports by index only up to the smaller of the old and new input counts, so if
	 * three inputs become two, the third snapshot is dropped; a restored port keeps whatever
	 * change gave it unless its checks pass.
	 */
	private static void preserveInputs(Node node,Runnable change) {
		// The snapshot must be taken before change runs, since change may replace node.inputs.
		List<PortValue> previous = node.inputs.stream()
			.map(port -> new PortValue(port.defaultValue().copy(),port.sourceNode(),port.sourceIndex(),port.drawsLine()))
			.toList();
		change.run();
		for (int i = 0; i < Math.min(previous.size(),node.inputs.size()); i++) {
			PortValue value = previous.get(i);
			NodeConnection<?> input = node.inputs.get(i);
			// The default comes back only when the new port's value type accepts it.
			if (input.valueType.accepts(value.value))
				PortEdits.setDefault(input,value.value);
			// A link is rebuilt only if its source still has that output index and the port is an
			// InputPort accepting that output's type.
			if (value.source != null && value.output >= 0 && value.output < value.source.outputs.size() && input instanceof InputPort<?> typed && typed.accepts(value.source.outputs.get(value.output).valueType))
				PortEdits.connect(input,value.source,value.output,value.line);
		}
	}
}

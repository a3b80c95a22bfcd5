/*
 * Turns a live control panel into an immutable, order-keeping document of records, encodes that
 * document to NBT, decodes NBT back into it, and rebuilds panels and graphs from it. The document
 * holds geometry, variable declarations reduced to type prototypes, instruments and their send and
 * receive node graphs. Capture, materialize and decode walk instruments and then their graphs
 * recursively, sharing one state object per pass. That state rejects repeated UUIDs and keeps
 * running totals against a 4096-node and 2 MiB IC10-source budget. merge and applyVariableEdits
 * combine an edited document with the live panel's tag so that live values and runtime state
 * survive the edit.
 */
package com.cytavo.control;

import com.cytavo.control.controls.InstrumentValues;
import com.cytavo.control.ic10.IC10Program;
import com.cytavo.control.ic10.IC10Source;
import com.cytavo.control.nodes.Node;
import com.cytavo.control.nodes.NodeBoolean;
import com.cytavo.control.nodes.NodeBuffer;
import com.cytavo.control.nodes.NodeMath;
import com.cytavo.control.nodes.NodeRedstoneInput;
import com.cytavo.control.nodes.NodeRedstoneOutput;
import com.cytavo.control.nodes.cursed.NodeBulkQuery;
import com.cytavo.control.nodes.cursed.NodePulse;
import com.cytavo.control.nodes.cursed.NodeSounder;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueCodec;
import com.cytavo.control.types.DataValueComposite;
import com.cytavo.control.types.DataValueEnum;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;

/**
 * Holds only static members; the nested records form the document model, and the private helpers
 * do the checking and NBT reading they share.
 */
public final class PanelEditTransaction {
	private PanelEditTransaction() {}

	/**
	 * Captures with no program resets, so every captured IC10 node gets a reset flag of false.
	 */
	public static Document captureDefinition(ControlPanel panel) {
		return captureDefinition(panel, Set.of());
	}

	/**
	 * programResets names node ids whose IC10 program state merge should discard. One CaptureState
	 * spans all instruments, so the identity check and the node and byte budgets apply to the
	 * whole panel, not to each instrument.
	 */
	public static Document captureDefinition(ControlPanel panel,Set<UUID> programResets) {
		CaptureState state = new CaptureState(programResets);
		// The control count is checked before any capture work; 256 controls pass, and 257 are
		// refused with a LIMIT_EXCEEDED error.
		count(panel.controls.size(),256,EditPath.of(EditPath.Field.CONTROLS));
		List<Instrument> instruments = new ArrayList<>();
		for (Control control : panel.controls)
			instruments.add(captureInstrument(control,state));
		// Geometry takes height, angle and the four offsets in this order, the same order
		// Geometry.write and decode use.
		return new Document(new Geometry(panel.height(),panel.angle(),panel.aOffset(),panel.bOffset(),panel.cOffset(),panel.dOffset()),
				prototypes(panel.globalVars),instruments);
	}

	/**
	 * Decoding already checks structure, limits, identities and canonical prototypes before any
	 * panel object is built.
	 */
	public static ControlPanel materializeDefinition(ControlProvider parent,CompoundTag definition) {
		return materializeDefinition(parent,decode(definition));
	}

	/**
	 * Only a value-state budget refusal becomes a PanelFormatException; expectedBudgetRefusal
	 * rethrows a refusal with any other code unchanged.
	 */
	public static ControlPanel materializeDefinition(ControlProvider parent,Document definition) {
		try {
			return materializeCheckedDefinition(parent,definition);
		} catch (EndpointRefusalException refusal) {
			throw expectedBudgetRefusal(refusal);
		}
	}

	/**
	 * Steps run in order: check prototypes, build the panel with its geometry, install globals,
	 * then add instruments one by one. Panel-wide validation runs only once every control has been
	 * added.
	 */
	private static ControlPanel materializeCheckedDefinition(ControlProvider parent,Document definition) {
		requireCanonicalPrototypes(definition);
		Geometry geometry = definition.geometry;
		ControlPanel panel = new ControlPanel(parent,geometry.height,geometry.angle,
				geometry.a,geometry.b,geometry.c,geometry.d);
		// prototype() builds a new value, so the panel never shares value objects with the
		// document.
		definition.globals.forEach((name, value) -> panel.setVar(name,prototype(value)));
		// A fresh CaptureState claims every id again here, so a hand-built Document with a
		// repeated UUID is refused even though it never went through decode.
		CaptureState state = new CaptureState();
		count(definition.controls.size(),256,EditPath.of(EditPath.Field.CONTROLS));
		for (Instrument instrument : definition.controls)
			panel.addControl(materializeInstrument(panel,instrument,state));
		PanelEditValidation.validate(panel);
		return panel;
	}

	/**
	 * Uses its own CaptureState, so the node and program-byte budgets count only this instrument.
	 */
	public static Instrument captureInstrumentDefinition(Control source) {
		return captureInstrument(source,new CaptureState());
	}

	/**
	 * Claims the control id before its graphs, so a node reusing the control's UUID is refused as
	 * a duplicate.
	 */
	private static Instrument captureInstrument(Control control,CaptureState state) {
		state.claim(control.id());
		LinkedHashMap<String,BlockPos> links = new LinkedHashMap<>();
		// immutable() keeps the document from holding a mutable BlockPos that the control could
		// still change.
		control.taggedLinks.forEach((name,position) -> links.put(name,position.immutable()));
		// Variables are reduced to prototypes, so the live values do not enter the document; merge
		// later restores them from the live tag. Send and receive graphs share the same state and
		// budgets.
		return new Instrument(
				control.id(),control.registryName,control.name(),control.posX(),control.posY(),
				prototypes(control.vars),control.customVarNames,control.getConfigs(),links,
				captureGraphs(control.sendNodeMap,state),captureGraphs(control.receiveNodeMap,state));
	}

	/**
	 * Order matters here. Configs are applied before prepareEditorVariables because
	 * initialVariables reads the control's defaults after configuration. Graphs come last, after
	 * variables and links are in place.
	 */
	private static Control materializeInstrument(ControlPanel panel,Instrument definition,CaptureState state) {
		state.claim(definition.id);
		// The registry builds a control of the stored type; its defaults come from code, not from
		// the document.
		Control control = ControlRegistry.getNew(definition.type,panel);
		control.setId(definition.id);
		control.setName(definition.name);
		control.setPosition(definition.x,definition.y);
		control.applyConfigs(definition.configuration);
		// The control's own defaults define the built-in variables; the custom
		// names must match what the control prepares.
		Control.EditorVariables prepared = control.prepareEditorVariables(initialVariables(definition,control));
		// The custom set that the control prepares must equal the declared set, order included,
		// since LinkedHashSet equality compares only membership; a missing or extra name fails.
		if (!prepared.customNames().equals(definition.customVariables))
			throw invalid("Custom variable declarations differ from their code-owned schema");
		control.installEditorVariables(prepared);
		// Links are re-added by name; positions are made immutable again so the control does not
		// keep the document's instance.
		definition.links.forEach((name,position) -> control.setLink(name,position.immutable()));
		// Send graphs are built before receive graphs, and both share the caller's state, so ids
		// and budgets span both.
		materializeGraphs(control,definition.send,true,state);
		materializeGraphs(control,definition.receive,false,state);
		return control;
	}

	/**
	 * Captures the source into a document first, so the copy shares no mutable objects with the
	 * source.
	 */
	public static Control copyInstrument(ControlPanel target,Control source) {
		return copyInstrument(target,captureInstrumentDefinition(source));
	}

	/**
	 * Builds with a fresh state, then replaces the control UUID and every node id. A copy placed
	 * in the same panel as its source therefore does not collide with it. This method itself never
	 * calls addControl.
	 */
	public static Control copyInstrument(ControlPanel target,Instrument definition) {
		Control copy = materializeInstrument(target,definition,new CaptureState());
		// The random id is assigned after materializeInstrument, which set the document id, so
		// only the final id stays.
		copy.setId(UUID.randomUUID());
		// regenerateIds runs on each event's NodeSystem in both maps, including the receive graphs
		// on the next line.
		copy.sendNodeMap.values().forEach(NodeSystem::regenerateIds);
		copy.receiveNodeMap.values().forEach(NodeSystem::regenerateIds);
		return copy;
	}

	/**
	 * Each event key must be registered before a NodeSystem is made for it. The graph is attached
	 * to the control before it is filled.
	 */
	private static void materializeGraphs(Control control,Map<String,Graph> definitions,boolean send,CaptureState state) {
		for (Map.Entry<String,Graph> entry : definitions.entrySet()) {
			registeredEvent(entry.getKey());
			NodeSystem system = new NodeSystem(
					control,send ? NodeSystem.GraphMode.SEND : NodeSystem.GraphMode.RECEIVE,entry.getKey());
			control.setGraph(send ? NodeSystem.GraphMode.SEND : NodeSystem.GraphMode.RECEIVE,entry.getKey(),system);
			materializeGraph(system,entry.getValue(),0,state);
		}
	}

	/**
	 * depth starts at 0 for an event graph, so nesting up to 33 levels passes and the 34th is
	 * refused.
	 */
	private static void materializeGraph(NodeSystem system,Graph definition,int depth,CaptureState state) {
		if (depth > 32) throw new PanelFormatException(
				EditError.LIMIT_EXCEEDED,EditPath.of(EditPath.Field.NODES),"Function graph depth exceeds its limit");
		// The limit is what remains of the shared 4096-node budget; with 4000 nodes already
		// counted, a 97-node graph fails and a 96-node graph passes.
		count(definition.nodes.size(),4096 - state.nodes,EditPath.of(EditPath.Field.NODES));
		// The count is added before the nodes are built, so nested graphs see the reduced budget.
		state.nodes += definition.nodes.size();
		// First pass: create and add every node, so that edges in the second pass can point at
		// nodes that come later in the list.
		for (NodeSpec spec : definition.nodes) {
			state.claim(spec.id);
			Node node = NodeRegistry.materializeConfiguration(spec,system);
			PanelEditValidation.validateEditorBounds(node);
			system.addNode(node);
		}
		// Ports and edges are applied once all nodes exist; an edge may only
		// refer to a node of this graph.
		for (int index = 0; index < definition.nodes.size(); index++) {
			// The second pass pairs spec index i with system.nodes index i, so the target system
			// must start empty; materializeGraphDefinition checks this for its target.
			NodeSpec spec = definition.nodes.get(index);
			Node node = system.nodes.get(index);
			// Port lists must match the schema that the node's own type creates;
			// applyDeclaredPorts only checks them and sets input defaults.
			applyDeclaredPorts(node.inputs,spec.inputs,true);
			applyDeclaredPorts(node.outputs,spec.outputs,false);
			for (PortSpec input : spec.inputs) {
				// Source -1 means unconnected and must come with output -1 and no drawn line.
				if (input.source == -1) {
					if (input.output != -1 || input.line)
						throw invalid("Invalid unconnected input");
					continue;
				}
				// At this point system.nodes holds exactly this graph's nodes, so any index
				// outside 0 to size-1 would point outside the graph.
				if (input.source < 0 || input.source >= system.nodes.size())
					throw invalid("Input source leaves its graph");
				Node source = system.nodes.get(input.source);
				// The output index is checked against the source node's real outputs, not against
				// what the document declares for it.
				if (input.output < 0 || input.output >= source.outputs.size())
					throw invalid("Input output index is outside its schema");
				PortEdits.connect(node.inputs.get(input.index),source,input.output,input.line);
			}
			// A FUNCTION body is built right after this node's edges, using the subsystem that the
			// node created and depth + 1, with the same shared state.
			if (spec.kind == NodeRegistry.Kind.FUNCTION) {
				if (spec.nested == null) throw invalid("Function definition omits its body");
				materializeGraph(system.subSystems.get(node),spec.nested,depth + 1,state);
			} else if (spec.nested != null)
				throw invalid("Only functions own graph bodies");
		}
		// The evaluation plan is compiled only after every node, edge and nested body exists.
		system.compileEvaluationPlan();
	}

	/**
	 * declared are the ports that the node type created; definition is what the document claims.
	 * Any difference in count, name, index, direction or type is refused.
	 */
	private static void applyDeclaredPorts(List<NodeConnection<?>> declared,List<PortSpec> definition,boolean input) {
		// Example: a node whose type creates 2 inputs but whose spec lists 3 fails here before any
		// default is set.
		if (declared.size() != definition.size())
			throw invalid("Port count differs from the code-owned schema");
		for (int index = 0; index < declared.size(); index++) {
			NodeConnection<?> port = declared.get(index);
			PortSpec spec = definition.get(index);
			// Both the live port's direction and the spec's input flag must equal the list being
			// applied, so an input spec placed in the output list is refused.
			if (!port.name.equals(spec.name) ||
					port.index != spec.index ||
					port.isInput != input ||
					spec.input != input ||
					port.type != spec.type)
				throw invalid("Port definition differs from the code-owned schema");
			// Inputs take the document's default; PortEdits.setDefault applies it to the port.
			if (input) PortEdits.setDefault(port,spec.value);
			else {
				// Outputs keep their own default; the spec value only has to pass the port's type
				// check, and an output may carry no edge fields.
				port.valueType.check(spec.value);
				if (spec.source != -1 || spec.output != -1 || spec.line)
					throw invalid("An output cannot own an input edge");
			}
		}
	}

	/**
	 * Returns the converted exception so callers can write throw expectedBudgetRefusal(...); any
	 * other refusal code is thrown from inside instead.
	 */
	static PanelFormatException expectedBudgetRefusal(EndpointRefusalException refusal) {
		// Any refusal code other than VM_STATE_BUDGET leaves here unchanged.
		if (refusal.code() != ControlProblem.VM_STATE_BUDGET) throw refusal;
		return new PanelFormatException(EditError.LIMIT_EXCEEDED,
				EditPath.of(EditPath.Field.DOCUMENT),"Panel value-state budget exceeded",refusal);
	}

	/**
	 * Captures one graph with a fresh state at depth 0, for copying or editing a single graph.
	 */
	public static Graph captureGraphDefinition(NodeSystem system) {
		return captureGraph(system,0,new CaptureState());
	}

	/**
	 * Builds a graph into an existing NodeSystem, applying the same limits and the same
	 * budget-refusal conversion as panel materialization.
	 */
	public static void materializeGraphDefinition(NodeSystem target,Graph definition) {
		// An empty target is required because materializeGraph pairs spec index and node index.
		if (!target.nodes.isEmpty()) throw new IllegalStateException("A graph definition needs an empty target");
		try {
			materializeGraph(target,definition,0,new CaptureState());
		} catch (EndpointRefusalException refusal) {
			throw expectedBudgetRefusal(refusal);
		}
	}

	/**
	 * The LinkedHashMap keeps the event order in which the systems map yields its entries.
	 */
	private static Map<String,Graph> captureGraphs(Map<String,NodeSystem> systems,CaptureState state) {
		LinkedHashMap<String,Graph> result = new LinkedHashMap<>();
		systems.forEach((event,system) -> result.put(event,captureGraph(system,0,state)));
		return result;
	}

	/**
	 * Mirrors materializeGraph: the same depth and shared node budget, applied while capturing.
	 */
	private static Graph captureGraph(NodeSystem system,int depth,CaptureState state) {
		if (depth > 32) throw new PanelFormatException(
				EditError.LIMIT_EXCEEDED,EditPath.of(EditPath.Field.NODES),"Function graph depth exceeds its limit");
		count(system.nodes.size(),4096 - state.nodes,EditPath.of(EditPath.Field.NODES));
		state.nodes += system.nodes.size();
		// Keyed by reference, so a port's source node maps to its position whatever Node's equals
		// does.
		IdentityHashMap<Node,Integer> indices = new IdentityHashMap<>();
		for (int index = 0; index < system.nodes.size(); index++) indices.put(system.nodes.get(index),index);
		ArrayList<NodeSpec> nodes = new ArrayList<>();
		// Nodes are visited in list order, and a FUNCTION node's body is captured during its own
		// visit, so nested node ids are claimed before those of later outer nodes.
		for (Node node : system.nodes) {
			state.claim(node.id());
			PanelEditValidation.validateEditorBounds(node);
			// An unregistered node type becomes an UNKNOWN_NODE format error rather than an
			// IllegalArgumentException.
			NodeRegistry.Kind kind = nodeKind(node.type());
			Configuration configuration = NodeRegistry.captureConfiguration(node);
			// Captured values are reduced to their type prototypes.
			configuration = switch (configuration) {
				case ValueConfiguration value -> new ValueConfiguration(prototype(value.prototype));
				case QueryConfiguration query -> new QueryConfiguration(
						query.link,query.property,prototype(query.prototype));
				// A program is reset only when the caller named its node.
				case ProgramConfiguration program -> new ProgramConfiguration(
						program.source,state.programResets.contains(node.id()));
				default -> configuration;
			};
			// Bytes are counted after the switch, so the total covers every program captured in
			// this pass. A limit of 2,097,152 bytes means two 1.5 MiB programs fail together.
			if (configuration instanceof ProgramConfiguration program) {
				state.programBytes += IC10Source.byteLength(program.source);
				count(state.programBytes,2 * 1024 * 1024,EditPath.of(EditPath.Field.PROGRAM));
			}
			// The nested graph is captured only for FUNCTION nodes and is null otherwise, which
			// matches what materializeGraph and decode require.
			nodes.add(new NodeSpec(node.id(),kind,node.posX(),node.posY(),configuration,
					capturePorts(node.inputs,indices,true),capturePorts(node.outputs,indices,false),
					kind == NodeRegistry.Kind.FUNCTION ? captureGraph(system.subSystems.get(node),depth + 1,state) : null));
		}
		return new Graph(nodes);
	}

	/**
	 * input selects whether ports get connection validation and whether the default is kept as it
	 * is or reduced to a prototype.
	 */
	private static List<PortSpec> capturePorts(
			List<NodeConnection<?>> ports,Map<Node,Integer> indices,boolean input) {
		// Up to 128 ports per list; 129 are refused with an INPUTS or OUTPUTS path.
		count(ports.size(),128,EditPath.of(input ? EditPath.Field.INPUTS : EditPath.Field.OUTPUTS));
		ArrayList<PortSpec> result = new ArrayList<>();
		for (NodeConnection<?> port : ports) {
			// The edge is validated against this graph's own nodes before its source is looked up
			// in indices.
			if (input) PanelEditValidation.validateConnection((InputPort<?>)port,indices.keySet());
			Node source = port.sourceNode();
			int index = source == null ? -1 : indices.get(source);
			// Input defaults are kept exactly, while output defaults become prototypes; a float
			// output holding 3.5 is stored as 0.
			result.add(new PortSpec(port.name,port.index,input,port.type,
					input ? port.defaultValue() : prototype(port.defaultValue()),
					index,port.sourceIndex(),port.drawsLine()));
		}
		return result;
	}

	/**
	 * Up to 4096 entries; each name must be non-empty and at most 128 characters, and the order is
	 * kept.
	 */
	private static Map<String,DataValue> prototypes(Map<String,DataValue> values) {
		count(values.size(),4096,EditPath.of(EditPath.Field.VARIABLES));
		LinkedHashMap<String,DataValue> result = new LinkedHashMap<>();
		values.forEach((name,value) -> {
			key(name);
			result.put(name,prototype(value));
		});
		return result;
	}

	/**
	 * Builds a new zero value of the same type: 0 for floats, false, an empty string, an empty
	 * composite, or the first enum constant. A null value throws NullPointerException.
	 */
	private static DataValue prototype(DataValue value) {
		return switch (Objects.requireNonNull(value)) {
			case DataValueFloat ignored -> new DataValueFloat(0F);
			case DataValueBoolean ignored -> new DataValueBoolean(false);
			case DataValueString ignored -> new DataValueString("");
			case DataValueComposite ignored -> new DataValueComposite();
			case DataValueEnum<?> entry -> enumPrototype(entry);
		};
	}

	/**
	 * Picks the constant declared first; an enum with no constants would throw
	 * ArrayIndexOutOfBoundsException here.
	 */
	private static <E extends Enum<E>> DataValueEnum<E> enumPrototype(DataValueEnum<E> value) {
		return new DataValueEnum<>(value.enumClass().getEnumConstants()[0]);
	}

	/**
	 * One record for each shape of node settings. NodeSpec.encode and configuration() switch over
	 * these shapes to write and read the fields each one owns.
	 */
	public sealed interface Configuration
			permits NoConfiguration,EventInput,MathConfiguration,BooleanConfiguration,BufferConfiguration,
			ValueConfiguration,VariableConfiguration,AssignmentConfiguration,QueryConfiguration,
			BroadcastConfiguration,RedstoneRead,RedstoneWrite,AggregateConfiguration,
			BulkQueryConfiguration,FormatConfiguration,PulseConfiguration,SoundConfiguration,
			ProgramConfiguration { }
	/**
	 * Used for FUNCTION nodes and for every kind that configuration() has no case for.
	 */
	public record NoConfiguration() implements Configuration { }
	public record EventInput(String name) implements Configuration { }
	public record MathConfiguration(NodeMath.Operation operation) implements Configuration { }
	public record BooleanConfiguration(NodeBoolean.BoolOperation operation) implements Configuration { }
	public record BufferConfiguration(NodeBuffer.SignalKind kind) implements Configuration { }
	public record ValueConfiguration(DataValue prototype) implements Configuration { }
	public record VariableConfiguration(boolean global,String name) implements Configuration { }
	public record AssignmentConfiguration(boolean global,String name,boolean guarded) implements Configuration { }
	public record QueryConfiguration(
			String link,String property,DataValue prototype) implements Configuration { }
	public record BroadcastConfiguration(
			String event,List<String> choices) implements Configuration {
		/**
		 * Copying makes the list unmodifiable and detached from the caller's list; List.copyOf
		 * also refuses null entries.
		 */
		public BroadcastConfiguration { choices = List.copyOf(choices); }
	}
	public record RedstoneRead(
			net.minecraft.core.Direction facing,NodeRedstoneInput.ReadMode mode) implements Configuration { }
	public record RedstoneWrite(
			net.minecraft.core.Direction facing,NodeRedstoneOutput.OutputMode mode) implements Configuration { }
	public record AggregateConfiguration(
			NodeBulkQuery.CombineMethod method) implements Configuration { }
	public record BulkQueryConfiguration(
			NodeBulkQuery.CombineMethod method,String property) implements Configuration { }
	public record FormatConfiguration(String format) implements Configuration { }
	public record PulseConfiguration(NodePulse.PulseMode mode) implements Configuration { }
	public record SoundConfiguration(NodeSounder.NodeSnd sound) implements Configuration { }
	/**
	 * reset is an editor request only; mergeGraph uses it to drop the program state and then
	 * removes it from the stored tag.
	 */
	public record ProgramConfiguration(String source,boolean reset) implements Configuration { }

	/**
	 * a to d are stored as a_offset to d_offset, the names decode reads back.
	 */
	public record Geometry(float height,float angle,float a,float b,float c,float d) {
		void write(CompoundTag tag) {
			tag.putFloat("height",height);
			tag.putFloat("angle",angle);
			tag.putFloat("a_offset",a);
			tag.putFloat("b_offset",b);
			tag.putFloat("c_offset",c);
			tag.putFloat("d_offset",d);
		}
	}

	/**
	 * source is the index of the feeding node in the same graph or -1, output is that node's
	 * output index or -1, and line is the drawn-line flag. value is the default for inputs and a
	 * prototype for outputs.
	 */
	public record PortSpec(
			String name,int index,boolean input,DataValue.DataType type,DataValue value,
			int source,int output,boolean line) {
		/**
		 * Writes exactly the eight keys that decodePorts allows, so a round trip passes its field
		 * check.
		 */
		CompoundTag encode() {
			CompoundTag tag = new CompoundTag();
			tag.putString("name",name);
			tag.putInt("idx",index);
			tag.putBoolean("in",input);
			tag.putString("T",type.id());
			tag.put("D",value.writeToNBT());
			tag.putInt("Ni",source);
			tag.putInt("Ci",output);
			tag.putBoolean("DL",line);
			return tag;
		}
	}

	/**
	 * nested is non-null only for FUNCTION nodes; capture, decode and materialize each enforce
	 * this.
	 */
	public record NodeSpec(
			UUID id,NodeRegistry.Kind kind,float x,float y,Configuration configuration,
			List<PortSpec> inputs,List<PortSpec> outputs,Graph nested) {
		/**
		 * Port lists are copied so the spec stays immutable after construction.
		 */
		public NodeSpec {
			inputs = List.copyOf(inputs);
			outputs = List.copyOf(outputs);
		}

		/**
		 * Each key written here matches a key that configuration() allows for the same kind, so
		 * encoded nodes decode again.
		 */
		CompoundTag encode() {
			CompoundTag tag = new CompoundTag();
			tag.putString("id",id.toString());
			tag.putString("nodeType",kind.id);
			tag.putFloat("X",x);
			tag.putFloat("Y",y);
			tag.put("in",PanelEditTransaction.ports(inputs));
			tag.put("out",PanelEditTransaction.ports(outputs));
			// Each configuration writes its own fields.
			switch (Objects.requireNonNull(configuration)) {
				// No extra fields; FUNCTION nodes add only SS below.
				case NoConfiguration ignored -> {}
				case EventInput event -> tag.putString("name",event.name);
				case MathConfiguration math -> tag.putString("op",math.operation.name());
				case BooleanConfiguration bool -> tag.putString("op",bool.operation.name());
				case BufferConfiguration buffer -> tag.putString("valueKind",buffer.kind.name());
				case ValueConfiguration value -> tag.put("valuePrototype",value.prototype.writeToNBT());
				case VariableConfiguration variable -> {
					tag.putBoolean("global",variable.global);
					tag.putString("varName",variable.name);
				}
				case AssignmentConfiguration assignment -> {
					tag.putBoolean("global",assignment.global);
					tag.putString("varName",assignment.name);
					tag.putBoolean("guarded",assignment.guarded);
				}
				case QueryConfiguration query -> {
					tag.putString("blockPos",query.link);
					tag.putString("dataName",query.property);
					tag.put("queryType",query.prototype.writeToNBT());
				}
				case BroadcastConfiguration broadcast -> {
					tag.putString("eventName",broadcast.event);
					CompoundTag choices = new CompoundTag();
					// Choices are written as item0 up to itemN-1 in list order, the positional
					// keys decode reads.
					for (int index = 0; index < broadcast.choices.size(); index++)
						choices.putString("item" + index,broadcast.choices.get(index));
					tag.put("itemList",choices);
				}
				case RedstoneRead redstone -> {
					tag.putString("facing",redstone.facing.name());
					tag.putString("mode",redstone.mode.name());
				}
				case RedstoneWrite redstone -> {
					tag.putString("facing",redstone.facing.name());
					tag.putString("mode",redstone.mode.name());
				}
				case AggregateConfiguration aggregate ->
						tag.putString("combineMethod",aggregate.method.name());
				case BulkQueryConfiguration query -> {
					tag.putString("combineMethod",query.method.name());
					tag.putString("dataName",query.property);
				}
				case FormatConfiguration format -> tag.putString("format",format.format);
				case PulseConfiguration pulse -> tag.putString("mode",pulse.mode.name());
				case SoundConfiguration sound -> tag.putString("sound",sound.sound.name());
				case ProgramConfiguration program -> {
					tag.putByteArray("compressed",IC10Source.encode(program.source));
					// The flag is written only when true; decode treats a missing editorReset as
					// false.
					if (program.reset) tag.putBoolean("editorReset",true);
				}
			}
			// Only FUNCTION specs carry a nested graph, so only they get the SS key.
			if (nested != null) tag.put("SS",nested.encode());
			return tag;
		}
	}

	/**
	 * The record form of one control: identity, registry type, display name, position, declared
	 * variables, custom names, configs, named links and the send and receive graphs keyed by
	 * event.
	 */
	public record Instrument(
			UUID id,String type,String name,float x,float y,Map<String,DataValue> variables,
			Set<String> customVariables,Map<String,DataValue> configuration,Map<String,BlockPos> links,
			Map<String,Graph> send,Map<String,Graph> receive) {
		/**
		 * Every collection is copied into an unmodifiable, insertion-ordered form, so encoding
		 * order stays stable.
		 */
		public Instrument {
			variables = ordered(variables);
			customVariables = Collections.unmodifiableSet(new LinkedHashSet<>(customVariables));
			configuration = ordered(configuration);
			links = ordered(links);
			send = ordered(send);
			receive = ordered(receive);
		}

		/**
		 * Writes exactly the fields controlFields allows; note that name holds the registry type
		 * and myName holds the display name.
		 */
		CompoundTag encode() {
			CompoundTag tag = new CompoundTag();
			tag.putString("id",id.toString());
			tag.putString("name",type);
			tag.putString("myName",name);
			tag.putFloat("X",x);
			tag.putFloat("Y",y);
			tag.put("vars",DataValueCodec.encodeMap(variables));
			tag.put("configs",DataValueCodec.encodeMap(configuration));
			CompoundTag custom = new CompoundTag();
			int index = 0;
			// Custom names go in as var0, var1 and so on, in set order, the positional keys decode
			// reads.
			for (String key : customVariables) custom.putString("var" + index++,key);
			tag.put("customvars",custom);
			CompoundTag targets = new CompoundTag();
			// Each link becomes an int array of x, y, z; decode refuses any array that is not
			// length 3.
			links.forEach((linkName,pos) -> targets.putIntArray(
					linkName,new int[]{pos.getX(),pos.getY(),pos.getZ()}));
			tag.put("taglnk",targets);
			tag.put("SN",graphs(send));
			tag.put("RN",graphs(receive));
			return tag;
		}
	}

	/**
	 * Nodes are stored by position, so index i in the list is the Ni value that other ports use to
	 * point at this node.
	 */
	public record Graph(List<NodeSpec> nodes) {
		public Graph { nodes = List.copyOf(nodes); }

		/**
		 * Nodes go under N as n0 to n(size-1); decode expects only the N key at this level.
		 */
		CompoundTag encode() {
			CompoundTag tag = new CompoundTag();
			CompoundTag table = new CompoundTag();
			for (int index = 0; index < nodes.size(); index++)
				table.put("n" + index,nodes.get(index).encode());
			tag.put("N",table);
			return tag;
		}
	}

	/**
	 * The root of the edit model: geometry, global declarations and instruments in panel order.
	 */
	public record Document(
			Geometry geometry,Map<String,DataValue> globals,List<Instrument> controls) {
		/**
		 * globals keep their order and controls become an unmodifiable copy.
		 */
		public Document {
			globals = ordered(globals);
			controls = List.copyOf(controls);
		}

		/**
		 * Controls are written as control0 onward in list order; the position is not part of an
		 * instrument's identity.
		 */
		public CompoundTag encode() {
			CompoundTag tag = new CompoundTag();
			geometry.write(tag);
			tag.put("globalvars",DataValueCodec.encodeMap(globals));
			CompoundTag instruments = new CompoundTag();
			for (int index = 0; index < controls.size(); index++)
				instruments.put("control" + index,controls.get(index).encode());
			tag.put("controls",instruments);
			return tag;
		}
	}

	/**
	 * Parses and checks an NBT panel definition: only known fields, size limits, unique UUIDs,
	 * registered events and node kinds, consistent edges, and canonical prototypes.
	 */
	public static Document decode(CompoundTag tag) {
		// keys() refuses only extra fields; whether each listed field is present is left to the
		// readers that follow.
		keys(tag,"height","angle","a_offset","b_offset","c_offset","d_offset",
				"globalvars","controls");
		Geometry geometry = new Geometry(
				number(tag,"height"),number(tag,"angle"),number(tag,"a_offset"),
				number(tag,"b_offset"),number(tag,"c_offset"),number(tag,"d_offset"));
		// One DecodeState for the whole document, so ids must be unique across all instruments and
		// nodes, and budgets add up across them.
		DecodeState state = new DecodeState();
		List<Instrument> controls = new ArrayList<>();
		CompoundTag table = compound(tag,"controls");
		count(table.size(),256,EditPath.of(EditPath.Field.CONTROLS));
		// Entries are looked up by the positional keys control0 up to control(size-1); the table's
		// own key order is not used.
		for (int index = 0; index < table.size(); index++) {
			try {
				CompoundTag control = compound(table,"control" + index);
				// The type is read first so that the unknown-field error can name it.
				String type = text(control,"name",128);
				controlFields(control,type);
				// Custom names sit under var0 upward, and each must be at most 128 characters.
				CompoundTag customTag = compound(control,"customvars");
				count(customTag.size(),4096,EditPath.of(EditPath.Field.CUSTOM_VARIABLES));
				LinkedHashSet<String> custom = new LinkedHashSet<>();
				// A repeated custom name such as "speed" listed twice is refused rather than
				// merged.
				for (int customIndex = 0; customIndex < customTag.size(); customIndex++)
					if (!custom.add(text(customTag,"var" + customIndex,128)))
						throw invalid("Duplicate custom variable");
				// Up to 256 links per instrument; link names follow the same rules as variable
				// keys.
				CompoundTag linksTag = compound(control,"taglnk");
				count(linksTag.size(),256,EditPath.of(EditPath.Field.LINKS));
				LinkedHashMap<String,BlockPos> links = new LinkedHashMap<>();
				for (String key : linksTag.keySet()) {
					key(key);
					int[] xyz = PanelTagRead.integers(linksTag,key);
					// A position must have exactly three components; an array of 2 or 4 ints is
					// refused.
					if (xyz.length != 3) throw invalid("Invalid link position " + key);
					links.put(key,new BlockPos(xyz[0],xyz[1],xyz[2]));
				}
				Map<String,DataValue> variables = values(control,"vars");
				// Custom names must be a subset of the declared variable names.
				if (!variables.keySet().containsAll(custom))
					throw invalid("Custom variable has no value");
				// Arguments are evaluated left to right, so the instrument's id is claimed before
				// any id in its send graphs, and send ids before receive ids.
				controls.add(new Instrument(
						state.identity(control),type,text(control,"myName",16384),
						number(control,"X"),number(control,"Y"),variables,custom,
						values(control,"configs"),links,
						decodeGraphs(control,"SN",state),decodeGraphs(control,"RN",state)));
			} catch (PanelFormatException invalid) {
				// Errors from inside one instrument get its position as a path prefix, so the
				// message points at the right control.
				throw invalid.prefixed(EditPath.of(EditPath.Field.CONTROLS).element(index));
			}
		}
		// Globals are decoded last and pass through the same key and size checks as instrument
		// variables.
		Document result = new Document(geometry,values(tag,"globalvars"),controls);
		// Checks that globals and each instrument's variables are exact prototypes; a float
		// declared as 2.0 instead of 0 fails here.
		requireCanonicalPrototypes(result);
		return result;
	}

	/**
	 * name is SN or RN; it only chooses the error path field, since both kinds of graph are
	 * decoded the same way.
	 */
	private static Map<String,Graph> decodeGraphs(CompoundTag parent,String name,DecodeState state) {
		CompoundTag table = compound(parent,name);
		// Up to 4096 event graphs per map; each event key must be a valid, registered event.
		count(table.size(),4096,EditPath.of(
				name.equals("SN") ? EditPath.Field.SEND_GRAPHS : EditPath.Field.RECEIVE_GRAPHS));
		LinkedHashMap<String,Graph> result = new LinkedHashMap<>();
		for (String event : table.keySet()) {
			key(event);
			registeredEvent(event);
			try {
				// Errors inside a graph are prefixed with the event name under the send or receive
				// field.
				result.put(event,graph(compound(table,event),0,state));
			} catch (PanelFormatException invalid) {
				throw invalid.prefixed(EditPath.of(name.equals("SN")
						? EditPath.Field.SEND_GRAPHS
						: EditPath.Field.RECEIVE_GRAPHS).entry(event));
			}
		}
		return result;
	}

	/**
	 * Mirrors materializeGraph's checks for depth and shared node budget, on the NBT form.
	 */
	private static Graph graph(CompoundTag tag,int depth,DecodeState state) {
		if (depth > 32) throw new PanelFormatException(
				EditError.LIMIT_EXCEEDED,EditPath.of(EditPath.Field.NODES),"Function graph depth exceeds 32");
		// A graph tag may hold only N.
		keys(tag,"N");
		CompoundTag nodes = compound(tag,"N");
		// The node budget is taken before reading any node, so one oversized table fails without
		// decoding its entries.
		count(nodes.size(),4096 - state.nodes,EditPath.of(EditPath.Field.NODES));
		state.nodes += nodes.size();
		List<NodeSpec> result = new ArrayList<>();
		// Nodes are read by positional keys n0 upward, which makes index the node's Ni number.
		for (int index = 0; index < nodes.size(); index++) {
			try {
				CompoundTag node = compound(nodes,"n" + index);
				NodeRegistry.Kind kind = nodeKind(text(node,"nodeType",128));
				Configuration configuration = configuration(kind,node,state);
				// The nested body is decoded before this node's id is claimed, and its nodes count
				// against the same budget.
				Graph nested = kind == NodeRegistry.Kind.FUNCTION
						? graph(compound(node,"SS"),depth + 1,state)
						: null;
				if (kind != NodeRegistry.Kind.FUNCTION && node.contains("SS"))
					throw invalid("Only function nodes own a graph");
				// The id is claimed here, after configuration and nested body; ports are decoded
				// after it.
				result.add(new NodeSpec(
						state.identity(node),kind,number(node,"X"),number(node,"Y"),
						configuration,
						decodePorts(compound(node,"in"),true),
						decodePorts(compound(node,"out"),false),
						nested));
			} catch (PanelFormatException invalid) {
				throw invalid.prefixed(EditPath.of(EditPath.Field.NODES).element(index));
			}
		}
		return new Graph(result);
	}

	/**
	 * Each kind adds the fields it owns to a base set of six; any other key in the tag is refused
	 * at the end. For example, a MATH node may add only op.
	 */
	private static Configuration configuration(NodeRegistry.Kind kind,CompoundTag tag,DecodeState state) {
		// The base fields every node tag may hold: identity, kind, position and the two port
		// tables.
		HashSet<String> allowed = new HashSet<>(Set.of("id","nodeType","X","Y","in","out"));
		Configuration result = switch (kind) {
			case INPUT -> {
				allowed.add("name");
				yield new EventInput(text(tag,"name",128));
			}
			case MATH -> {
				allowed.add("op");
				yield new MathConfiguration(choice(tag,"op",NodeMath.Operation.class));
			}
			case BOOLEAN -> {
				allowed.add("op");
				yield new BooleanConfiguration(choice(tag,"op",NodeBoolean.BoolOperation.class));
			}
			case GET_VAR -> {
				allowed.addAll(Set.of("global","varName"));
				yield new VariableConfiguration(bool(tag,"global"),text(tag,"varName",128));
			}
			case SET_VAR -> {
				allowed.addAll(Set.of("global","varName","guarded"));
				yield new AssignmentConfiguration(
						bool(tag,"global"),text(tag,"varName",128),bool(tag,"guarded"));
			}
			case QUERY_BLOCK -> {
				allowed.addAll(Set.of("blockPos","dataName","queryType"));
				yield new QueryConfiguration(
						text(tag,"blockPos",128),text(tag,"dataName",128),value(tag,"queryType"));
			}
			case EVENT_BROADCAST -> {
				allowed.addAll(Set.of("eventName","itemList"));
				// Choices live under itemList as item0 upward, between 1 and 128 of them.
				CompoundTag table = compound(tag,"itemList");
				count(table.size(),128,EditPath.of(EditPath.Field.EVENT));
				// An empty choice table is refused because the selected event has to be one of the
				// choices.
				if (table.isEmpty()) throw invalid("Broadcast has no event choices");
				ArrayList<String> choices = new ArrayList<>();
				HashSet<String> unique = new HashSet<>();
				for (int index = 0; index < table.size(); index++) {
					String event = text(table,"item" + index,128);
					registeredEvent(event);
					if (!unique.add(event)) throw invalid("Duplicate broadcast event " + event);
					choices.add(event);
				}
				String event = text(tag,"eventName",128);
				// Example: choices item0 "a" and item1 "b" with eventName "c" fail here; eventName
				// "b" passes.
				if (!unique.contains(event))
					throw invalid("Broadcast event is not a declared choice");
				yield new BroadcastConfiguration(event,choices);
			}
			case REDSTONE_INPUT -> {
				allowed.addAll(Set.of("facing","mode"));
				yield new RedstoneRead(choice(tag,"facing",net.minecraft.core.Direction.class),
						choice(tag,"mode",NodeRedstoneInput.ReadMode.class));
			}
			case REDSTONE_OUTPUT -> {
				allowed.addAll(Set.of("facing","mode"));
				yield new RedstoneWrite(choice(tag,"facing",net.minecraft.core.Direction.class),
						choice(tag,"mode",NodeRedstoneOutput.OutputMode.class));
			}
			case CYTAVO_SUMMARIZER -> {
				allowed.addAll(Set.of("combineMethod"));
				yield new AggregateConfiguration(
						choice(tag,"combineMethod",NodeBulkQuery.CombineMethod.class));
			}
			case BULK_QUERY -> {
				allowed.addAll(Set.of("combineMethod","dataName"));
				yield new BulkQueryConfiguration(
						choice(tag,"combineMethod",NodeBulkQuery.CombineMethod.class),
						text(tag,"dataName",128));
			}
			case FORMAT -> {
				allowed.add("format");
				yield new FormatConfiguration(text(tag,"format",16384));
			}
			case CYTAVO_PULSE -> {
				allowed.addAll(Set.of("mode"));
				yield new PulseConfiguration(choice(tag,"mode",NodePulse.PulseMode.class));
			}
			case SOUNDER -> {
				allowed.add("sound");
				yield new SoundConfiguration(choice(tag,"sound",NodeSounder.NodeSnd.class));
			}
			// IC10 nodes store their source as a compressed byte array; editorReset is optional
			// and defaults to false.
			case CYTAVO_IC10 -> {
				allowed.addAll(Set.of("compressed","editorReset"));
				// source() also adds the decoded length to the document-wide 2 MiB program budget.
				yield new ProgramConfiguration(source(tag,state),
						tag.contains("editorReset") && bool(tag,"editorReset"));
			}
			case FUNCTION -> {
				allowed.add("SS");
				yield new NoConfiguration();
			}
			case BUFFER -> {
				allowed.addAll(Set.of("valueKind"));
				yield new BufferConfiguration(choice(tag,"valueKind",NodeBuffer.SignalKind.class));
			}
			case CYTAVO_CACHE,CONDITIONAL,COMPOSITE_READ -> {
				allowed.add("valuePrototype");
				yield new ValueConfiguration(value(tag,"valuePrototype"));
			}
			// Kinds without a case own only the base fields.
			default -> new NoConfiguration();
		};
		// Reject fields the node type does not own.
		if (!allowed.containsAll(tag.keySet()))
			throw invalid("Unknown field in " + kind.id + " node");
		// Cache, conditional, composite-read and query prototypes must already be zero values; a
		// float prototype of 1 is refused.
		if ((result instanceof ValueConfiguration value &&
				!value.prototype.equals(prototype(value.prototype))) ||
				(result instanceof QueryConfiguration query &&
						!query.prototype.equals(prototype(query.prototype))))
			throw invalid("Node type metadata must contain a canonical prototype");
		return result;
	}

	/**
	 * input is the table's direction; each entry's in flag and idx must agree with it and with its
	 * position.
	 */
	private static List<PortSpec> decodePorts(CompoundTag table,boolean input) {
		count(table.size(),128,EditPath.of(
				input ? EditPath.Field.INPUTS : EditPath.Field.OUTPUTS));
		ArrayList<PortSpec> result = new ArrayList<>();
		for (int index = 0; index < table.size(); index++) {
			try {
				CompoundTag tag = compound(table,"con" + index);
				// A port tag may hold only these eight keys.
				keys(tag,"name","idx","in","T","D","Ni","Ci","DL");
				// Example: the entry stored under con2 must say idx 2, and an entry in the out
				// table must say in false.
				if (integer(tag,"idx") != index || bool(tag,"in") != input)
					throw invalid("Invalid port identity");
				DataValue.DataType type;
				try {
					type = DataValue.DataType.fromId(text(tag,"T",128));
				} catch (IllegalArgumentException invalid) {
					throw new PanelFormatException(
							EditError.INVALID_GRAPH,EditPath.of(EditPath.Field.PORT_TYPE),
							"Invalid port type",invalid);
				}
				int source = integer(tag,"Ni");
				int output = integer(tag,"Ci");
				boolean line = bool(tag,"DL");
				// Source and output must both be -1 or both be 0 or more; a line needs a source,
				// and outputs may have neither. Ni 2 with Ci -1 is refused.
				if (source < -1 || output < -1 || (source == -1) != (output == -1) ||
						(source == -1 && line) || (!input && (source != -1 || line)))
					throw invalid("Invalid port connection");
				DataValue value = value(tag,"D");
				// Outputs, like captured ones, may only carry their type's prototype.
				if (!input && !value.equals(prototype(value)))
					throw invalid("Output type metadata must contain a canonical prototype");
				result.add(new PortSpec(
						text(tag,"name",128),index,input,type,value,source,output,line));
			} catch (PanelFormatException invalid) {
				throw invalid.prefixed(EditPath.of(input
						? EditPath.Field.INPUTS
						: EditPath.Field.OUTPUTS).element(index));
			}
		}
		// The copy is unmodifiable, so the NodeSpec constructor's own copy stays cheap.
		return List.copyOf(result);
	}

	// Builds the replacement tag for an edited document, keeping live values,
	// custom declarations and runtime state where the edit allows it.
	static CompoundTag merge(Document before,Document edited,ControlPanel livePanel) {
		// The live panel's current NBT supplies the values and runtime state; the edited document
		// supplies structure and declarations.
		CompoundTag live = livePanel.writeToNBT(new CompoundTag());
		// Starts from the edited encoding, then overwrites globals, vars, custom names, runtime
		// fields and graphs below.
		CompoundTag result = edited.encode();
		// Live global values are kept unless the edit removed their declaration.
		result.put("globalvars",DataValueCodec.encodeMap(preservedVariables(
				before.globals,edited.globals,values(live,"globalvars"),Set.of())));
		// before is indexed by UUID and the live tag by each control's id field, so a moved
		// instrument still finds its base and live state.
		Map<UUID,Instrument> baseControls = index(before.controls);
		Map<UUID,CompoundTag> currentControls = indexed(compound(live,"controls"),"control");
		CompoundTag controls = new CompoundTag();
		for (int index = 0; index < edited.controls.size(); index++) {
			Instrument changed = edited.controls.get(index);
			Instrument original = baseControls.get(changed.id);
			CompoundTag current = currentControls.get(changed.id);
			// A control that keeps its UUID must keep its registry type; otherwise its live state
			// would not fit.
			if (original != null && !original.type.equals(changed.type))
				throw invalid("An instrument identity cannot change type");
			CompoundTag instrumentTag = changed.encode();
			// A new instrument starts from its code-owned defaults.
			if (original == null)
				instrumentTag.put("vars",DataValueCodec.encodeMap(
						initialVariables(changed,livePanel.parent)));
			// The defaults are built for every instrument but used only when there is no base or
			// the sample history must be reset.
			CompoundTag runtime = initialInstrumentRuntime(changed);
			InstrumentRuntimeKind runtimeKind = InstrumentRuntimeKind.forType(changed.type);
			// A graph control's samples are reset when the SEGMENTS config changes. Example: 40 to
			// 60 segments gives a new list of 60 zeros instead of the 40 live samples.
			boolean resetHistory = original != null && runtimeKind == InstrumentRuntimeKind.SAMPLES &&
					!Objects.equals(original.configuration.get(
							InstrumentValues.SEGMENTS.name()),
							changed.configuration.get(
									InstrumentValues.SEGMENTS.name()));
			// LEVEL, ANGLE, BRIGHTNESS and SAMPLES each own one runtime field; NONE owns none.
			for (String field : runtimeKind.fields) {
				// An existing instrument with unchanged history copies its live runtime value; a
				// new or reset one takes the default.
				if (original != null && !resetHistory) {
					if (!current.contains(field))
						throw new IllegalStateException("Missing live instrument runtime field " + field);
					// copy() keeps the result from sharing a tag with livePanel's written NBT.
					instrumentTag.put(field,current.get(field).copy());
				} else
					instrumentTag.put(field,runtime.get(field));
			}
			// Only instruments that existed before the edit go through the ownership checks and
			// live-value preservation.
			if (original != null) {
				if (current == null)
					throw new IllegalStateException("Live instrument disappeared without a configuration revision");
				// Protected names are the built-in variables: everything declared before minus the
				// custom names.
				HashSet<String> protectedNames = new HashSet<>(original.variables.keySet());
				protectedNames.removeAll(original.customVariables);
				// A custom variable that is still declared must stay custom, and no built-in name
				// may become custom.
				if (!changed.customVariables.containsAll(original.customVariables.stream()
						.filter(changed.variables::containsKey).toList()) ||
						!Collections.disjoint(changed.customVariables,protectedNames))
					throw invalid("Invalid custom variable ownership");
				// Live values win for variables that are still declared; removed custom variables
				// are dropped; new declarations get the edited prototype.
				instrumentTag.put("vars",DataValueCodec.encodeMap(preservedVariables(
						original.variables,changed.variables,values(current,"vars"),protectedNames)));
				// Starts from the edited custom names, then adds live ones unknown to the base
				// document.
				LinkedHashSet<String> custom = new LinkedHashSet<>(changed.customVariables);
				CompoundTag liveCustom = compound(current,"customvars");
				for (int customIndex = 0; customIndex < liveCustom.size(); customIndex++) {
					String name = text(liveCustom,"var" + customIndex,128);
					// A custom name present live but not in the base document was added after the
					// snapshot was taken, so it is kept; preservedVariables kept its live value
					// too.
					if (!original.variables.containsKey(name)) custom.add(name);
				}
				// The merged set is written back with new positional var keys, in set order.
				CompoundTag serializedCustom = new CompoundTag();
				int customIndex = 0;
				for (String name : custom)
					serializedCustom.putString("var" + customIndex++,name);
				instrumentTag.put("customvars",serializedCustom);
			}
			// Graph state is merged per event against the live SN table; a new instrument has no
			// live graphs.
			instrumentTag.put("SN",mergeGraphs(
					original == null ? Map.of() : original.send,changed.send,
					current == null ? new CompoundTag() : compound(current,"SN")));
			instrumentTag.put("RN",mergeGraphs(
					original == null ? Map.of() : original.receive,changed.receive,
					current == null ? new CompoundTag() : compound(current,"RN")));
			// Instruments are written in edited order, whatever order the live tag used.
			controls.put("control" + index,instrumentTag);
		}
		result.put("controls",controls);
		return result;
	}

	/**
	 * Builds a throwaway control on a zero-geometry panel, applies the edited configs, and takes
	 * its defaults.
	 */
	private static Map<String,DataValue> initialVariables(Instrument definition,ControlProvider parent) {
		// The throwaway panel is only read for defaults and is never added to the parent.
		Control defaults = ControlRegistry.getNew(definition.type,new ControlPanel(parent,0,0,0,0,0,0));
		defaults.applyConfigs(definition.configuration);
		return initialVariables(definition,defaults);
	}

	/**
	 * Every built-in variable must be declared, and no custom name may shadow one. The result is
	 * the declared map with each built-in replaced by the control's default value.
	 */
	private static Map<String,DataValue> initialVariables(Instrument definition,Control defaults) {
		if (!definition.variables.keySet().containsAll(defaults.vars.keySet()) ||
				!Collections.disjoint(definition.customVariables,defaults.vars.keySet()))
			throw invalid("Invalid built-in variable declarations");
		// Custom variables keep their declared prototype; only built-ins are overwritten below.
		LinkedHashMap<String,DataValue> values = new LinkedHashMap<>(definition.variables);
		for (Map.Entry<String,DataValue> entry : defaults.vars.entrySet()) {
			// The declared type must accept the default; for example, a built-in declared as a
			// string while its default is a float is refused.
			ValueType.of(definition.variables.get(entry.getKey())).check(entry.getValue());
			values.put(entry.getKey(),entry.getValue());
		}
		return values;
	}

	/**
	 * Public so callers can check a hand-built Document before handing it to merge or materialize.
	 */
	public static void requireCanonicalPrototypes(Document document) {
		requirePrototypes(document.globals);
		for (Instrument instrument : document.controls) requirePrototypes(instrument.variables);
	}

	/**
	 * Canonical means equal to prototype(value), so a declared value carries only its type.
	 */
	private static void requirePrototypes(Map<String,DataValue> values) {
		// Every declaration must be exactly its type's prototype.
		values.forEach((name,value) -> {
			if (!value.equals(prototype(value)))
				throw new PanelFormatException(EditError.INVALID_VALUE,
						EditPath.of(EditPath.Field.VARIABLES).entry(name),
						"Variable declaration must contain a canonical type prototype");
		});
	}

	/**
	 * Identifies one variable by scope and name, used to key the last edit per variable.
	 */
	private record VariableTarget(VariableScope scope,String name) { }

	/**
	 * Mutates replacement in place. It checks prototypes, keeps the last edit per variable,
	 * validates every declaration change, applies the edits to the value maps in replacement, and
	 * checks that every declared variable then holds a value of its type.
	 */
	static void applyVariableEdits(
			Document before,Document after,List<VariableEdit> edits,
			CompoundTag replacement,ControlProvider parent) {
		// Both documents must hold prototypes only, so type comparisons see declarations rather
		// than values.
		requireCanonicalPrototypes(before);
		requireCanonicalPrototypes(after);
		// Only the last edit per variable takes effect.
		LinkedHashMap<VariableTarget,VariableEdit> intents = new LinkedHashMap<>();
		// Insertion order of the first surviving edit per target decides the order in which edits
		// apply below.
		for (VariableEdit edit : VariableEditsCodec.lastIntent(edits))
			intents.put(new VariableTarget(edit.scope(),edit.name()),edit);
		// Both documents are indexed by UUID so that moved instruments are matched by identity.
		Map<UUID,Instrument> previousControls = index(before.controls);
		Map<UUID,Instrument> changedControls = index(after.controls);
		// Validate all declaration changes before any value map is touched.
		validateDeclarationChanges(VariableScope.Global.INSTANCE,before.globals,after.globals,Set.of(),intents);
		// Instruments that were removed are not walked here; an edit that targets one fails later,
		// when it is applied.
		for (Instrument instrument : after.controls) {
			Instrument previous = previousControls.get(instrument.id);
			// A new instrument protects its code-owned default variables.
			HashSet<String> protectedNames = new HashSet<>(previous == null
					? initialVariables(instrument,parent).keySet() : previous.variables.keySet());
			// Custom names are never protected; new instruments use their own custom set, and
			// existing ones use the previous set.
			if (previous == null) protectedNames.removeAll(instrument.customVariables);
			else protectedNames.removeAll(previous.customVariables);
			// A new instrument has no previous declarations, so only removals and type changes of
			// existing ones are checked.
			validateDeclarationChanges(new VariableScope.ControlScope(instrument.id),
					previous == null ? Map.of() : previous.variables,instrument.variables,protectedNames,intents);
		}
		// Instrument tags are found by id in the replacement's controls table, which merge built.
		Map<UUID,CompoundTag> changedTags = indexed(compound(replacement,"controls"),"control");
		// Holds one value map per touched scope, so several edits to one scope build on each
		// other.
		LinkedHashMap<VariableScope,Map<String,DataValue>> maps = new LinkedHashMap<>();
		for (VariableEdit edit : intents.values()) {
			Map<String,DataValue> previous;
			Map<String,DataValue> declared;
			CompoundTag owner;
			String field;
			// Each edit names either the panel's globals or one instrument by UUID.
			switch (edit.scope()) {
				case VariableScope.Global ignored -> {
					previous = before.globals;
					declared = after.globals;
					owner = replacement;
					field = "globalvars";
				}
				case VariableScope.ControlScope local -> {
					// The edit must target an instrument that still exists in the edited document.
					Instrument instrument = changedControls.get(local.id());
					if (instrument == null) throw invalid("Variable operation targets a removed instrument");
					Instrument prior = previousControls.get(local.id());
					previous = prior == null ? Map.of() : prior.variables;
					declared = instrument.variables;
					owner = changedTags.get(local.id());
					field = "vars";
					// Built-in variables cannot be removed.
					if (edit instanceof VariableEdit.Remove &&
							prior != null &&
							prior.variables.containsKey(edit.name()) &&
							!prior.customVariables.contains(edit.name()))
						throw invalid("Cannot remove a built-in variable");
				}
			}
			// The map is loaded from replacement only on the scope's first edit, and later edits
			// reuse it.
			Map<String,DataValue> map = maps.get(edit.scope());
			if (map == null) {
				map = new LinkedHashMap<>(values(owner,field));
				maps.put(edit.scope(),map);
			}
			switch (edit) {
				// A set needs a declaration in the edited document and a value that its type
				// accepts; a string set on a float declaration fails.
				case VariableEdit.SetValue set -> {
					DataValue declaration = declared.get(set.name());
					if (declaration == null) throw invalid("Variable operation has no declaration");
					ValueType.of(declaration).check(set.value());
					map.put(set.name(),set.value());
				}
				// A remove needs the declaration to be gone; a name never declared before is
				// simply not in the map and nothing is removed.
				case VariableEdit.Remove remove -> {
					if (declared.containsKey(remove.name())) throw invalid("Removed variable is still declared");
					if (previous.containsKey(remove.name())) map.remove(remove.name());
				}
			}
		}
		// Only scopes that were touched are re-encoded; other value maps stay as merge wrote them.
		maps.forEach((scope,mapped) -> {
			if (scope instanceof VariableScope.Global)
				replacement.put("globalvars",DataValueCodec.encodeMap(mapped));
			else changedTags.get(((VariableScope.ControlScope)scope).id())
					.put("vars",DataValueCodec.encodeMap(mapped));
		});
		// Every declared variable must hold a value of its declared type.
		checkDeclaredTypes(after.globals,values(replacement,"globalvars"));
		// The same check runs for each instrument's vars tag in the replacement.
		for (Instrument instrument : after.controls)
			checkDeclaredTypes(instrument.variables,values(changedTags.get(instrument.id),"vars"));
	}

	/**
	 * Each declaration needs a value of an accepted type; an extra value without a declaration is
	 * not refused here.
	 */
	private static void checkDeclaredTypes(Map<String,DataValue> declarations,Map<String,DataValue> values) {
		declarations.forEach((name,declaration) -> {
			DataValue value = values.get(name);
			if (value == null) throw invalid("Declared variable has no initialized value");
			ValueType.of(declaration).check(value);
		});
	}

	/**
	 * Only names declared before are checked; new declarations need no intent.
	 */
	private static void validateDeclarationChanges(
			VariableScope scope,Map<String,DataValue> before,Map<String,DataValue> after,
			Set<String> protectedNames,Map<VariableTarget,VariableEdit> intents) {
		// Removal needs an unprotected name and a Remove intent; a type change needs an
		// unprotected name and a SetValue intent.
		for (Map.Entry<String,DataValue> entry : before.entrySet()) {
			String key = entry.getKey();
			DataValue next = after.get(key);
			VariableEdit operation = intents.get(new VariableTarget(scope,key));
			// The name is no longer declared after the edit.
			if (next == null) {
				if (!protectedNames.contains(key) && operation instanceof VariableEdit.Remove) continue;
				throw invalid("Variable declaration removal requires an allowed explicit operation");
			}
			// A type change needs an explicit set on an unprotected variable.
			if (ValueType.of(entry.getValue()).accepts(next) ||
					(!protectedNames.contains(key) && operation instanceof VariableEdit.SetValue)) continue;
			throw invalid("Variable type change requires an allowed explicit set operation");
		}
	}

	/**
	 * Maps an instrument's registry type to the runtime NBT fields merge copies across from the
	 * live tag.
	 */
	private enum InstrumentRuntimeKind {
		NONE(Set.of()),LEVEL(Set.of("currentLevel")),ANGLE(Set.of("currentAngle")),
		BRIGHTNESS(Set.of("current")),SAMPLES(Set.of("graphData"));

		/**
		 * The NBT keys this kind keeps live and copies on merge.
		 */
		private final Set<String> fields;

		InstrumentRuntimeKind(Set<String> fields) { this.fields = fields; }

		/**
		 * Types not listed get NONE, so no runtime field is kept for them.
		 */
		static InstrumentRuntimeKind forType(String type) {
			return switch (type) {
				case "cytavo_sbswitch","cytavo_lever_h","cytavo_lever_v" -> LEVEL;
				case "cytavo_meter_v" -> ANGLE;
				case "cytavo_textindicator" -> BRIGHTNESS;
				case "cytavo_graph" -> SAMPLES;
				default -> NONE;
			};
		}
	}

	/**
	 * Refuses any key outside the eleven instrument fields; it does not require any of them to be
	 * present.
	 */
	private static void controlFields(CompoundTag tag,String type) {
		HashSet<String> allowed = new HashSet<>(Set.of("id","name","myName","X","Y","vars",
				"customvars","configs","taglnk","SN","RN"));
		if (!allowed.containsAll(tag.keySet()))
			throw invalid("Unknown field in instrument " + type);
	}

	/**
	 * Builds the runtime fields a new or reset instrument starts with: level 50, angle 0,
	 * brightness 0, or one zero per graph segment.
	 */
	private static CompoundTag initialInstrumentRuntime(Instrument instrument) {
		CompoundTag tag = new CompoundTag();
		switch (InstrumentRuntimeKind.forType(instrument.type)) {
			case LEVEL -> tag.putFloat("currentLevel",50F);
			case ANGLE -> tag.putFloat("currentAngle",0F);
			case BRIGHTNESS -> tag.putInt("current",0);
			case SAMPLES -> {
				DataValue declared = instrument.configuration.get(
						InstrumentValues.SEGMENTS.name());
				// SEGMENTS must be a whole number from 1 to 200; 12.0 gives 12 zero samples, and
				// 12.5, 0 or 201 are refused.
				if (!(declared instanceof DataValueFloat number) ||
						number.value() != (int)number.value() ||
						number.value() < 1 || number.value() > 200)
					throw new PanelFormatException(
							EditError.INVALID_VALUE,
							EditPath.of(EditPath.Field.CONFIGURATION).entry(
									InstrumentValues.SEGMENTS.name()),
							"Invalid graph segment count");
				// The list length equals the segment count.
				net.minecraft.nbt.ListTag samples = new net.minecraft.nbt.ListTag();
				for (int index = 0; index < (int)number.value(); index++) samples.add(FloatTag.valueOf(0F));
				tag.put("graphData",samples);
			}
			default -> { }
		}
		return tag;
	}

	/**
	 * Starts from the live values and drops removed declarations. A protected name may not be
	 * removed or change to an unaccepted type. New declarations get their declared value only when
	 * no live value exists.
	 */
	private static Map<String,DataValue> preservedVariables(
			Map<String,DataValue> before,Map<String,DataValue> after,
			Map<String,DataValue> live,Set<String> protectedNames) {
		LinkedHashMap<String,DataValue> result = new LinkedHashMap<>(live);
		// Example: before {a, b}, after {a, c}, live {a: 5, b: 2} gives {a: 5, c: c's prototype}.
		for (String key : before.keySet()) {
			if (!after.containsKey(key)) {
				if (protectedNames.contains(key))
					throw invalid("Cannot remove built-in variable " + key);
				result.remove(key);
			}
		}
		for (Map.Entry<String,DataValue> entry : after.entrySet()) {
			DataValue previous = before.get(entry.getKey());
			if (protectedNames.contains(entry.getKey()) &&
					previous != null &&
					!ValueType.of(previous).accepts(entry.getValue()))
				throw invalid("Cannot change built-in variable type " + entry.getKey());
			// putIfAbsent keeps a live value even when its declaration's type changed; it does not
			// convert the value.
			result.putIfAbsent(entry.getKey(),entry.getValue());
		}
		return result;
	}

	/**
	 * Only events in the edited map are written, so graphs deleted by the edit drop out with their
	 * live state.
	 */
	private static CompoundTag mergeGraphs(
			Map<String,Graph> before,Map<String,Graph> after,CompoundTag live) {
		CompoundTag result = new CompoundTag();
		// A live event without a table yields an empty live tag, so every node in it gets default
		// runtime state.
		after.forEach((event,graph) -> result.put(event,mergeGraph(
				before.get(event),graph,live.contains(event) ? compound(live,event) : new CompoundTag())));
		return result;
	}

	/**
	 * Keeps the live V tag, then rebuilds N from the edited nodes, carrying live runtime fields
	 * over by node UUID.
	 */
	private static CompoundTag mergeGraph(Graph before,Graph after,CompoundTag live) {
		CompoundTag result = new CompoundTag();
		// The live V tag is copied as a whole; a graph with none gets an empty one.
		result.put("V",live.contains("V") ? compound(live,"V").copy() : new CompoundTag());
		Map<UUID,NodeSpec> baseNodes = before == null ? Map.of() : nodeIndex(before.nodes);
		// Live nodes are indexed by their id field, so reordering nodes in the editor keeps their
		// runtime state.
		Map<UUID,CompoundTag> currentNodes = live.contains("N") ? indexed(compound(live,"N"),"n") : Map.of();
		CompoundTag nodes = new CompoundTag();
		for (int index = 0; index < after.nodes.size(); index++) {
			NodeSpec changed = after.nodes.get(index);
			NodeSpec original = baseNodes.get(changed.id);
			CompoundTag current = currentNodes.get(changed.id);
			// A node that keeps its UUID must keep its kind, or its live runtime fields would not
			// fit.
			if (original != null && original.kind != changed.kind)
				throw invalid("A node identity cannot change type");
			// A node known before the edit must still exist in the live panel.
			if (original != null && current == null)
				throw new IllegalStateException("Live node disappeared without a configuration revision");
			// Defaults are written first, so new nodes and nodes with a changed runtime type start
			// clean.
			CompoundTag nodeTag = changed.encode();
			CompoundTag runtime = initialRuntime(changed);
			for (String key : runtime.keySet()) nodeTag.put(key,runtime.get(key));
			// Live runtime values replace the defaults only for nodes that existed before and
			// whose runtime type is unchanged; a missing live field is an error, not a silent
			// default.
			if (original != null && !runtimeTypeChanged(original,changed))
				for (String key : runtime.keySet()) {
					if (!current.contains(key))
						throw new IllegalStateException("Missing live runtime field " + key);
					nodeTag.put(key,current.get(key).copy());
				}
			// Runs after the live copy above, so a reset, new node, former non-program node or
			// changed source replaces the copied state with a fresh one.
			if (changed.configuration instanceof ProgramConfiguration program) {
				// Keep the program state only while the source is unchanged.
				if (program.reset || original == null ||
						!(original.configuration instanceof ProgramConfiguration previous) ||
						!previous.source.equals(program.source))
					nodeTag.put("state",IC10Program.initialStateTag());
				// The editor flag does not persist in the stored tag.
				nodeTag.remove("editorReset");
			}
			// A function body merges against the live node's SS tag, and against no base when the
			// function node is new.
			if (changed.nested != null)
				nodeTag.put("SS",mergeGraph(
						original == null ? null : original.nested,changed.nested,
						current == null ? new CompoundTag() : compound(current,"SS")));
			nodes.put("n" + index,nodeTag);
		}
		result.put("N",nodes);
		return result;
	}

	/**
	 * These are the runtime fields a fresh node of each kind starts with. A summarizer gets 40
	 * zero samples with its needle at 0. The casts rely on configuration() pairing BUFFER with
	 * BufferConfiguration and CYTAVO_CACHE with ValueConfiguration.
	 */
	private static CompoundTag initialRuntime(NodeSpec node) {
		CompoundTag tag = new CompoundTag();
		switch (node.kind) {
			case CYTAVO_SUMMARIZER -> {
				net.minecraft.nbt.ListTag samples = new net.minecraft.nbt.ListTag();
				for (int index = 0; index < 40; index++) samples.add(FloatTag.valueOf(0F));
				tag.put("list",samples);
				tag.putInt("needle",0);
			}
			case CYTAVO_PULSE -> tag.putBoolean("wasOn",false);
			// The fresh state is replaced by the live one in mergeGraph unless the program changed
			// or was reset.
			case CYTAVO_IC10 -> tag.put("state",IC10Program.initialStateTag());
			case BUFFER -> {
				tag.putLong("internalCount",0L);
				// The idle previous output is false for a BOOLEAN buffer and 0 otherwise.
				DataValue idle = ((BufferConfiguration)node.configuration).kind == NodeBuffer.SignalKind.BOOLEAN
						? new DataValueBoolean(false) : new DataValueFloat(0F);
				tag.put("previousOutput",idle.writeToNBT());
			}
			case CYTAVO_CACHE -> tag.put("previous",
					((ValueConfiguration)node.configuration).prototype.writeToNBT());
			case CYTAVO_CLOCK -> tag.putLong("counter",0L);
			case CYTAVO_SR_LATCH -> tag.putBoolean("state",false);
			case CYTAVO_ROR_RECEIVER -> tag.putString("lastValue","0");
			default -> { }
		}
		return tag;
	}

	/**
	 * True when live runtime fields no longer match the new settings: a buffer whose signal kind
	 * changed, or a cache whose new prototype type does not accept the old one. Example: a float
	 * cache changed to a string cache returns true.
	 */
	private static boolean runtimeTypeChanged(NodeSpec before,NodeSpec after) {
		if (before.configuration instanceof BufferConfiguration previous &&
				after.configuration instanceof BufferConfiguration changed)
			return previous.kind != changed.kind;
		return before.kind == NodeRegistry.Kind.CYTAVO_CACHE &&
				before.configuration instanceof ValueConfiguration previousCache &&
				after.configuration instanceof ValueConfiguration changedCache &&
				!ValueType.of(changedCache.prototype).accepts(previousCache.prototype);
	}

	/**
	 * Keeps the map's event order when writing event graphs.
	 */
	private static CompoundTag graphs(Map<String,Graph> graphs) {
		CompoundTag tag = new CompoundTag();
		graphs.forEach((event,graph) -> tag.put(event,graph.encode()));
		return tag;
	}

	/**
	 * Writes ports as con0 upward, the positional keys decodePorts reads.
	 */
	private static CompoundTag ports(List<PortSpec> ports) {
		CompoundTag tag = new CompoundTag();
		for (int index = 0; index < ports.size(); index++)
			tag.put("con" + index,ports.get(index).encode());
		return tag;
	}

	/**
	 * Keyed by UUID in list order; ids are already unique after decode or capture.
	 */
	private static Map<UUID,Instrument> index(List<Instrument> controls) {
		LinkedHashMap<UUID,Instrument> result = new LinkedHashMap<>();
		controls.forEach(control -> result.put(control.id(),control));
		return result;
	}

	private static Map<UUID,NodeSpec> nodeIndex(List<NodeSpec> nodes) {
		LinkedHashMap<UUID,NodeSpec> result = new LinkedHashMap<>();
		nodes.forEach(node -> result.put(node.id(),node));
		return result;
	}

	/**
	 * Reads entries prefix0 up to prefix(size-1) and keys each by its id field, which must be at
	 * most 36 characters.
	 */
	private static Map<UUID,CompoundTag> indexed(CompoundTag table,String prefix) {
		LinkedHashMap<UUID,CompoundTag> result = new LinkedHashMap<>();
		for (int index = 0; index < table.size(); index++) {
			CompoundTag tag = compound(table,prefix + index);
			result.put(uuid(text(tag,"id",36)),tag);
		}
		return result;
	}

	/**
	 * The compressed field must be an NBT byte array; its decoded length counts against the 2 MiB
	 * budget shared by the whole decode.
	 */
	private static String source(CompoundTag tag,DecodeState state) {
		if (!(tag.get("compressed") instanceof ByteArrayTag))
			throw new PanelFormatException(EditError.INVALID_VALUE,
					EditPath.of(EditPath.Field.PROGRAM).member(EditPath.Field.SOURCE),
					"Invalid IC10 source");
		String source = IC10Source.decode(tag.getByteArray("compressed").orElseThrow());
		state.programBytes += IC10Source.byteLength(source);
		count(state.programBytes,2 * 1024 * 1024,EditPath.of(EditPath.Field.PROGRAM));
		return source;
	}

	/**
	 * Up to 4096 entries; every key is checked before decoding, and decode errors are reported
	 * under CONFIGURATION or VARIABLES.
	 */
	private static Map<String,DataValue> values(CompoundTag tag,String name) {
		CompoundTag values = compound(tag,name);
		count(values.size(),4096,EditPath.of(
				name.equals("configs") ? EditPath.Field.CONFIGURATION : EditPath.Field.VARIABLES));
		values.keySet().forEach(PanelEditTransaction::key);
		try {
			return DataValueCodec.decodeMap(values);
		} catch (com.cytavo.control.types.DataValueFormatException invalid) {
			throw new PanelFormatException(EditError.INVALID_VALUE,
					EditPath.of(name.equals("configs")
							? EditPath.Field.CONFIGURATION : EditPath.Field.VARIABLES),
					"Invalid panel value map",invalid);
		}
	}

	/**
	 * Wraps a malformed typed value as INVALID_VALUE under the field's name.
	 */
	private static DataValue value(CompoundTag tag,String name) {
		try {
			return DataValue.newFromNBT(tag.get(name));
		} catch (com.cytavo.control.types.DataValueFormatException invalid) {
			throw new PanelFormatException(EditError.INVALID_VALUE,
					EditPath.of(EditPath.Field.PORT_VALUE).entry(name),
					"Invalid typed panel value",invalid);
		}
	}

	private static CompoundTag compound(CompoundTag tag,String name) {
		return PanelTagRead.compound(tag,name);
	}

	/**
	 * The limit counts UTF-16 chars as String.length does; a 129-char key against a limit of 128
	 * fails.
	 */
	private static String text(CompoundTag tag,String name,int limit) {
		String value = PanelTagRead.text(tag,name);
		count(value.length(),limit,EditPath.of(EditPath.Field.TEXT).entry(name));
		return value;
	}

	private static float number(CompoundTag tag,String name) {
		return PanelTagRead.number(tag,name);
	}

	private static int integer(CompoundTag tag,String name) {
		return PanelTagRead.integer(tag,name);
	}

	private static boolean bool(CompoundTag tag,String name) {
		return PanelTagRead.bool(tag,name);
	}

	/**
	 * The match is exact and case-sensitive; an unknown name becomes INVALID_VALUE with the
	 * offending text.
	 */
	private static <E extends Enum<E>> E choice(CompoundTag tag,String name,Class<E> type) {
		String value = text(tag,name,128);
		try {
			return Enum.valueOf(type,value);
		} catch (IllegalArgumentException invalid) {
			throw new PanelFormatException(EditError.INVALID_VALUE,
					EditPath.ROOT.entry(name),"Unknown " + name + ": " + value,invalid);
		}
	}

	/**
	 * Maps an unregistered id to UNKNOWN_NODE, keeping the original exception as cause.
	 */
	private static NodeRegistry.Kind nodeKind(String id) {
		try { return NodeRegistry.Kind.byId(id); }
		catch (IllegalArgumentException invalid) {
			throw new PanelFormatException(EditError.UNKNOWN_NODE,
					EditPath.of(EditPath.Field.NODES),"Unknown panel node " + id,invalid);
		}
	}

	/**
	 * Called only for its exception: an unregistered event becomes a format error.
	 */
	private static void registeredEvent(String event) {
		try {
			ControlEvent.getRegisteredEvent(event);
		} catch (IllegalArgumentException invalid) {
			throw new PanelFormatException("Unknown panel event " + event,invalid);
		}
	}

	private static UUID uuid(String value) {
		return PanelTagRead.uuid(value,EditPath.of(EditPath.Field.IDENTITY));
	}

	/**
	 * Keys must be non-empty and at most 128 characters.
	 */
	private static void key(String value) {
		if (value.isEmpty()) throw invalid("Empty panel key");
		count(value.length(),128,EditPath.of(EditPath.Field.TEXT));
	}

	/**
	 * Refuses extra keys only; missing keys fail when they are read.
	 */
	private static void keys(CompoundTag tag,String... allowed) {
		if (!Set.of(allowed).containsAll(tag.keySet()))
			throw invalid("Unknown panel document field");
	}

	/**
	 * The limit itself is allowed; 256 of 256 passes and 257 fails with both numbers in the
	 * message.
	 */
	private static void count(int count,int limit,EditPath path) {
		if (count > limit)
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED,path,
					"Resource limit exceeded: " + count + " > " + limit);
	}

	/**
	 * Copies into insertion order and wraps as unmodifiable, so record fields keep their order.
	 */
	private static <K,V> Map<K,V> ordered(Map<K,V> source) {
		return Collections.unmodifiableMap(new LinkedHashMap<>(source));
	}

	/**
	 * Returns rather than throws, so callers write throw invalid(...) and the compiler sees the
	 * branch end.
	 */
	private static PanelFormatException invalid(String message) {
		return new PanelFormatException(message);
	}

	/**
	 * Per-pass state for capture and materialize: the UUIDs seen so far, the caller's program
	 * reset set, and running node and program-byte totals.
	 */
	private static final class CaptureState {
		private final Set<UUID> ids = new HashSet<>();
		private final Set<UUID> programResets;
		private int nodes,programBytes;

		private CaptureState() { this(Set.of()); }

		private CaptureState(Set<UUID> programResets) {
			// Copied so the caller cannot change the reset set during a pass; Set.copyOf also
			// refuses null ids.
			this.programResets = Set.copyOf(programResets);
		}

		/**
		 * Any second use of a UUID anywhere in the pass, whether control or node, is an
		 * INVALID_IDENTITY error.
		 */
		private void claim(UUID id) {
			if (!ids.add(id))
				throw new PanelFormatException(EditError.INVALID_IDENTITY,
						EditPath.of(EditPath.Field.IDENTITY),"Duplicate panel identity " + id);
		}
	}

	/**
	 * The decode counterpart of CaptureState, with the same budgets but no program reset set.
	 */
	private static final class DecodeState {
		private final Set<UUID> ids = new HashSet<>();
		private int nodes,programBytes;

		/**
		 * Reads and parses the id field, then refuses a UUID already seen anywhere in this decode.
		 */
		private UUID identity(CompoundTag tag) {
			UUID id = uuid(text(tag,"id",36));
			if (!ids.add(id))
				throw new PanelFormatException(EditError.INVALID_IDENTITY,
						EditPath.of(EditPath.Field.IDENTITY),"Duplicate panel identity " + id);
			return id;
		}
	}
}

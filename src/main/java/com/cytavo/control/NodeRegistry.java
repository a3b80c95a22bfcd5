/*
 * Turns control-node type ids into node instances and turns live nodes back into configuration
 * records. Saved data goes through create, where the "nodeType" string picks a Kind and a default
 * node is built. Edit declarations go through materializeConfiguration, where the configuration
 * record picks the node class and its settings. The node's type is then checked against the
 * declared kind before the id and position are applied. captureConfiguration does the reverse, and
 * kinds without settings round-trip as NoConfiguration, which materializeUnconfigured answers by
 * handing a tag that holds only the type to create.
 */
package com.cytavo.control;

import com.cytavo.control.nodes.Node;
import com.cytavo.control.nodes.NodeBoolean;
import com.cytavo.control.nodes.NodeBuffer;
import com.cytavo.control.nodes.NodeCancelEvent;
import com.cytavo.control.nodes.NodeCompositeRead;
import com.cytavo.control.nodes.NodeCompositeWrite;
import com.cytavo.control.nodes.NodeConditional;
import com.cytavo.control.nodes.NodeEventBroadcast;
import com.cytavo.control.nodes.NodeFunction;
import com.cytavo.control.nodes.NodeGetVar;
import com.cytavo.control.nodes.NodeIC10;
import com.cytavo.control.nodes.NodeInput;
import com.cytavo.control.nodes.NodeMath;
import com.cytavo.control.nodes.NodeQueryBlock;
import com.cytavo.control.nodes.NodeRedstoneInput;
import com.cytavo.control.nodes.NodeRedstoneOutput;
import com.cytavo.control.nodes.NodeSetVar;
import com.cytavo.control.nodes.TypedValueNode;
import com.cytavo.control.nodes.cursed.NodeAddString;
import com.cytavo.control.nodes.cursed.NodeBulkQuery;
import com.cytavo.control.nodes.cursed.NodeCache;
import com.cytavo.control.nodes.cursed.NodeClock;
import com.cytavo.control.nodes.cursed.NodeFormat;
import com.cytavo.control.nodes.cursed.NodeGraphAdd;
import com.cytavo.control.nodes.cursed.NodeGraphBounds;
import com.cytavo.control.nodes.cursed.NodeParseFloat;
import com.cytavo.control.nodes.cursed.NodePulse;
import com.cytavo.control.nodes.cursed.NodeRNG;
import com.cytavo.control.nodes.cursed.NodeRNGDecimal;
import com.cytavo.control.nodes.cursed.NodeRoRReceiver;
import com.cytavo.control.nodes.cursed.NodeRoRSender;
import com.cytavo.control.nodes.cursed.NodeSIPfx;
import com.cytavo.control.nodes.cursed.NodeSRLatch;
import com.cytavo.control.nodes.cursed.NodeSounder;
import com.cytavo.control.nodes.cursed.NodeSubString;
import com.cytavo.control.nodes.cursed.NodeSummarizer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

public final class NodeRegistry {
	private NodeRegistry() {}

	/**
	 * Each constant carries the exact string stored under "nodeType" and compared with
	 * Node.type(). The ids mix camelCase and snake_case, so they must be matched as written, not
	 * derived from the constant names.
	 */
	public enum Kind {
		INPUT("input"),
		MATH("math"),
		BOOLEAN("boolean"),
		BUFFER("buffer"),
		CONDITIONAL("conditional"),
		FUNCTION("function"),
		COMPOSITE_READ("composite_read"),
		COMPOSITE_WRITE("composite_write"),
		GET_VAR("getVar"),
		SET_VAR("setVar"),
		QUERY_BLOCK("queryBlock"),
		CANCEL_EVENT("cancelEvent"),
		EVENT_BROADCAST("eventBroadcast"),
		REDSTONE_INPUT("redstoneInput"),
		REDSTONE_OUTPUT("redstoneOutput"),
		CYTAVO_IC10("cytavo_ic10"),
		CYTAVO_CACHE("cytavo_cache"),
		CYTAVO_CLOCK("cytavo_clock"),
		CYTAVO_PARSE_FLOAT("cytavo_parse_float"),
		CYTAVO_RNG("cytavo_rng"),
		CYTAVO_RNG_D("cytavo_rng_d"),
		CYTAVO_SUMMARIZER("cytavo_summarizer"),
		ADD_STRING("addString"),
		FORMAT("format"),
		SIPFX("sipfx"),
		SUB_STRING("subString"),
		CYTAVO_PULSE("cytavo_pulse"),
		CYTAVO_SR_LATCH("cytavo_sr_latch"),
		BULK_QUERY("bulkQuery"),
		CYTAVO_GRAPH("cytavo_graph"),
		CYTAVO_GRAPH_BOUNDS("cytavo_graph_bounds"),
		SOUNDER("sounder"),
		CYTAVO_ROR_RECEIVER("cytavo_ror_receiver"),
		CYTAVO_ROR_SENDER("cytavo_ror_sender");

		public final String id;
		Kind(String id) {this.id = id;}

		/**
		 * Linear scan over values() with a case-sensitive String.equals. A null or unknown id
		 * matches nothing and ends in PanelFormatException, so callers never get null back.
		 */
		public static Kind byId(String id) {
			for (Kind kind : values())
				if (kind.id.equals(id))
					return kind;
			throw new PanelFormatException("Unknown control node: "+id);
		}
	}
	/**
	 * Builds a node with default settings from a saved tag. Of the tag, only "nodeType" (read with
	 * a length cap of 128) is consulted here, except for EVENT_BROADCAST, which also reads its
	 * list. Every Kind has a case, so the switch needs no default, and a new Kind must be added
	 * here as well.
	 */
	public static Node create(CompoundTag node,NodeSystem system) {
		return switch (NodeRegistry.Kind.byId(PanelTagRead.text(node, "nodeType", 128))) {
			case INPUT -> new NodeInput(0,0,"");
			case MATH -> new NodeMath(0,0);
			case BOOLEAN -> new NodeBoolean(0,0);
			case BUFFER -> new NodeBuffer(0,0);
			case CONDITIONAL -> new NodeConditional(0,0);
			case FUNCTION -> new NodeFunction(0,0);
			case COMPOSITE_READ -> new NodeCompositeRead(0,0);
			case COMPOSITE_WRITE -> new NodeCompositeWrite(0,0);
			// Nodes that act on the owning panel receive system.parent, so that value must be set
			// before nodes are created.
			case GET_VAR -> new NodeGetVar(0,0,system.parent);
			case SET_VAR -> new NodeSetVar(0,0,system.parent);
			case QUERY_BLOCK -> new NodeQueryBlock(0,0,system.parent);
			case CANCEL_EVENT -> new NodeCancelEvent(0,0);
			// Broadcast choices come from the tag's itemList, so a bad list makes the whole
			// creation fail rather than producing a node with no choices.
			case EVENT_BROADCAST -> new NodeEventBroadcast(0,0,eventChoices(node));
			case REDSTONE_INPUT -> new NodeRedstoneInput(0,0,system.parent);
			case REDSTONE_OUTPUT -> new NodeRedstoneOutput(0,0);
			case CYTAVO_IC10 -> new NodeIC10(0,0,system.parent);
			case CYTAVO_CACHE -> new NodeCache(0,0);
			// Clock, random and RoR nodes need the control world, which is reached through
			// system.parent.panel.parent; every link of that chain must be non-null here.
			case CYTAVO_CLOCK -> new NodeClock(0,0,system.parent.panel.parent.getControlWorld());
			case CYTAVO_PARSE_FLOAT -> new NodeParseFloat(0,0);
			case CYTAVO_RNG -> new NodeRNG(0,0,system.parent.panel.parent.getControlWorld());
			case CYTAVO_RNG_D -> new NodeRNGDecimal(0,0,system.parent.panel.parent.getControlWorld());
			case CYTAVO_SUMMARIZER -> new NodeSummarizer(0,0);
			case ADD_STRING -> new NodeAddString(0,0);
			case FORMAT -> new NodeFormat(0,0);
			case SIPFX -> new NodeSIPfx(0,0);
			case SUB_STRING -> new NodeSubString(0,0);
			case CYTAVO_PULSE -> new NodePulse(0,0);
			case CYTAVO_SR_LATCH -> new NodeSRLatch(0,0);
			case BULK_QUERY -> new NodeBulkQuery(0,0,system.parent);
			case CYTAVO_GRAPH -> new NodeGraphAdd(0,0,system.parent);
			case CYTAVO_GRAPH_BOUNDS -> new NodeGraphBounds(0,0,system.parent);
			case SOUNDER -> new NodeSounder(0,0);
			case CYTAVO_ROR_RECEIVER -> new NodeRoRReceiver(0,0,system.parent.panel.parent.getControlWorld());
			case CYTAVO_ROR_SENDER -> new NodeRoRSender(0,0,system.parent.panel.parent.getControlWorld());
		};
	}
	/**
	 * Delegates the real work and translates only state-budget exhaustion. A VM_STATE_BUDGET code
	 * from either exception type becomes a LIMIT_EXCEEDED edit error. Any other code is rethrown
	 * unchanged, so evaluation and endpoint failures keep their original type.
	 */
	public static Node materializeConfiguration(PanelEditTransaction.NodeSpec declaration,NodeSystem system) {
		try {
			return materializeDeclaredNode(declaration,system);
		} catch (GraphEvaluationException exhausted) {
			if (exhausted.code()!=ControlProblem.VM_STATE_BUDGET)
				throw exhausted;
			throw declaredStateLimit(declaration,exhausted.detail());
		} catch (EndpointRefusalException exhausted) {
			if (exhausted.code()!=ControlProblem.VM_STATE_BUDGET)
				throw exhausted;
			throw declaredStateLimit(declaration,exhausted.detail());
		}
	}

	/**
	 * The error path points at the declaration's configuration. For a node with id N it is nodes →
	 * N → configuration, and the exception's detail text is carried over as the message.
	 */
	private static PanelFormatException declaredStateLimit(PanelEditTransaction.NodeSpec declaration,String detail) {
		return new PanelFormatException(EditError.LIMIT_EXCEEDED,
			EditPath.of(EditPath.Field.NODES).entry(declaration.id().toString()).member(EditPath.Field.CONFIGURATION),
			detail);
	}

	private static Node materializeDeclaredNode(PanelEditTransaction.NodeSpec declaration,NodeSystem system) {
		// The record type of the configuration, not the declared kind, selects the class to build.
		// Several records are accepted whatever the kind says, which is why the type is checked
		// after the switch. Records that several kinds share check the kind inline.
		var configuration = declaration.configuration();Node node=switch (configuration) {
			case PanelEditTransaction.NoConfiguration ignored -> materializeUnconfigured(declaration.kind(),system);
			// An input node's schema is taken from the system's event fields, not from the
			// declaration.
			case PanelEditTransaction.EventInput input -> new NodeInput(0,0,"").setName(input.name()).setSchema(system.eventFields());
			case PanelEditTransaction.MathConfiguration math -> new NodeMath(0,0).setData(math.operation());
			case PanelEditTransaction.BooleanConfiguration bool -> new NodeBoolean(0,0).setData(bool.operation());
			case PanelEditTransaction.BufferConfiguration buffer -> new NodeBuffer(0,0).setValueKind(buffer.kind());
			// Conditional, composite-read and cache nodes share ValueConfiguration. The inner
			// switch picks the class, and the cast allows a single setValuePrototype call. Any
			// other kind paired with this record is rejected before a node exists.
			case PanelEditTransaction.ValueConfiguration value -> ((TypedValueNode)(switch (declaration.kind()) {
				case CONDITIONAL -> new NodeConditional(0,0);
				case COMPOSITE_READ -> new NodeCompositeRead(0,0);
				case CYTAVO_CACHE -> new NodeCache(0,0);
				default -> throw invalidConfiguration(declaration.kind());
			})).setValuePrototype(value.prototype());
			// VariableConfiguration is accepted only for GET_VAR. SET_VAR uses
			// AssignmentConfiguration, which adds the guarded flag.
			case PanelEditTransaction.VariableConfiguration variable -> switch (declaration.kind()) {
				case GET_VAR -> new NodeGetVar(0,0,system.parent).setData(variable.name(),variable.global());
				default -> throw invalidConfiguration(declaration.kind());
			};
			case PanelEditTransaction.AssignmentConfiguration assignment -> {
				if (declaration.kind()!=Kind.SET_VAR)
					throw invalidConfiguration(declaration.kind());
				yield new NodeSetVar(0,0,system.parent).setData(assignment.name(),assignment.global()).setGuarded(assignment.guarded());
			}
			case PanelEditTransaction.QueryConfiguration query -> new NodeQueryBlock(0,0,system.parent).setQuery(query.link(),query.property(),query.prototype());
			case PanelEditTransaction.BroadcastConfiguration broadcast -> {
				// Each choice name is resolved through ControlEvent.getRegisteredEvent before the
				// node is built. The chosen event is set afterwards, once the choices exist.
				var output=new NodeEventBroadcast(0,0,broadcast.choices().stream().map(ControlEvent::getRegisteredEvent).toList());
				output.setEvent(broadcast.event());
				yield output;
			}
			case PanelEditTransaction.RedstoneRead redstone -> new NodeRedstoneInput(0,0,system.parent).setData(redstone.facing(),redstone.mode());
			case PanelEditTransaction.RedstoneWrite redstone -> new NodeRedstoneOutput(0,0).setData(redstone.facing(),redstone.mode());
			case PanelEditTransaction.AggregateConfiguration aggregate -> new NodeSummarizer(0,0).setCombineMethod(aggregate.method());
			case PanelEditTransaction.BulkQueryConfiguration query -> new NodeBulkQuery(0,0,system.parent).setData(query.property(),query.method());
			case PanelEditTransaction.FormatConfiguration format -> new NodeFormat(0,0).setData(format.format());
			case PanelEditTransaction.PulseConfiguration pulse -> new NodePulse(0,0).setMode(pulse.mode());
			case PanelEditTransaction.SoundConfiguration sound -> new NodeSounder(0,0).setSound(sound.sound());
			// The script source goes into the node's program object after construction, not
			// through the constructor.
			case PanelEditTransaction.ProgramConfiguration program -> {
				var script=new NodeIC10(0,0,system.parent);
				script.program.setSource(program.source());
				yield script;
			}
		};
		// Catches records that build a class that doesn't match the declared kind. For example,
		// kind MATH paired with a FormatConfiguration builds a NodeFormat, and unless that node
		// reports "math" as its type, the declaration is rejected here.
		if (!node.type().equals(declaration.kind().id))
			throw invalidConfiguration(declaration.kind());
		// Id and position are applied only after validation, so a rejected declaration never
		// yields a placed node.
		node.setId(declaration.id());
		node.setPosition(declaration.x(),declaration.y());
		return node;
	}

	/**
	 * Only the fifteen kinds that have no settings may arrive without configuration. A tag holding
	 * just "nodeType" is built so that their constructors stay in create alone. EVENT_BROADCAST is
	 * not among them, so this path never reaches eventChoices.
	 */
	private static Node materializeUnconfigured(Kind kind,NodeSystem system) {
		return switch (kind) {
			case FUNCTION,
				COMPOSITE_WRITE,
				CANCEL_EVENT,
				CYTAVO_CLOCK,
				CYTAVO_PARSE_FLOAT,
				CYTAVO_RNG,
				CYTAVO_RNG_D,
				ADD_STRING,
				SIPFX,
				SUB_STRING,
				CYTAVO_SR_LATCH,
				CYTAVO_GRAPH,
				CYTAVO_GRAPH_BOUNDS,
				CYTAVO_ROR_RECEIVER,
				CYTAVO_ROR_SENDER -> {
				var declaration=new CompoundTag();
				declaration.putString("nodeType",kind.id);
				yield create(declaration,system);
			}
			// A configurable kind such as MATH that is declared with NoConfiguration lands here
			// and is rejected instead of getting defaults.
			default -> throw invalidConfiguration(kind);
		};
	}

	private static PanelFormatException invalidConfiguration(Kind kind) {
		return new PanelFormatException("Invalid configuration for node "+kind.id);
	}

	/**
	 * Inverse of materializeDeclaredNode: the first matching type pattern supplies the record. A
	 * node whose class has no case of its own falls to the default, where its type id decides.
	 */
	public static PanelEditTransaction.Configuration captureConfiguration(Node node) {
		return switch (node) {
			case NodeInput input -> new PanelEditTransaction.EventInput(input.name());
			case NodeMath math -> new PanelEditTransaction.MathConfiguration(math.operation());
			case NodeBoolean bool -> new PanelEditTransaction.BooleanConfiguration(bool.operation());
			case NodeBuffer buffer -> new PanelEditTransaction.BufferConfiguration(buffer.valueKind());
			case TypedValueNode typed -> new PanelEditTransaction.ValueConfiguration(typed.valuePrototype());
			case NodeGetVar variable -> new PanelEditTransaction.VariableConfiguration(variable.global(),variable.variableName());
			case NodeSetVar variable -> new PanelEditTransaction.AssignmentConfiguration(variable.global(),variable.variableName(),variable.guarded());
			case NodeQueryBlock query -> new PanelEditTransaction.QueryConfiguration(query.queryLink(),query.dataName(),query.queryPrototype());
			case NodeEventBroadcast broadcast -> new PanelEditTransaction.BroadcastConfiguration(broadcast.eventName(),broadcast.broadcastChoices());
			case NodeRedstoneInput redstone -> new PanelEditTransaction.RedstoneRead(redstone.facing(),redstone.mode());
			case NodeRedstoneOutput redstone -> new PanelEditTransaction.RedstoneWrite(redstone.facing(),redstone.mode());
			case NodeSummarizer summary -> new PanelEditTransaction.AggregateConfiguration(summary.combineMethod());
			case NodeBulkQuery query -> new PanelEditTransaction.BulkQueryConfiguration(query.combineMethod(),query.dataName());
			case NodeFormat format -> new PanelEditTransaction.FormatConfiguration(format.format());
			case NodePulse pulse -> new PanelEditTransaction.PulseConfiguration(pulse.mode());
			case NodeSounder sound -> new PanelEditTransaction.SoundConfiguration(sound.sound());
			// The script is captured from the program's current source, with false passed as the
			// record's second value.
			case NodeIC10 program -> new PanelEditTransaction.ProgramConfiguration(program.program.source(),false);
			// The default lists the same fifteen kinds that materializeUnconfigured accepts, so
			// their NoConfiguration output can be rebuilt. A type id unknown to Kind throws from
			// byId before this switch is reached.
			default -> switch (Kind.byId(node.type())) {
				case FUNCTION,
					COMPOSITE_WRITE,
					CANCEL_EVENT,
					CYTAVO_CLOCK,
					CYTAVO_PARSE_FLOAT,
					CYTAVO_RNG,
					CYTAVO_RNG_D,
					ADD_STRING,
					SIPFX,
					SUB_STRING,
					CYTAVO_SR_LATCH,
					CYTAVO_GRAPH,
					CYTAVO_GRAPH_BOUNDS,
					CYTAVO_ROR_RECEIVER,
					CYTAVO_ROR_SENDER -> new PanelEditTransaction.NoConfiguration();
				default -> throw new PanelFormatException("Unsupported node configuration: "+node.type());
			};
		};
	}

	/**
	 * Reads a compound whose entries are keyed item0, item1 and so on up to size minus one. For
	 * example, a size of 3 reads item0, item1 and item2 in that order, and the result keeps that
	 * order.
	 */
	private static List<ControlEvent> eventChoices(CompoundTag node) {
		var list = PanelTagRead.compound(node, "itemList");
		// The entry count must be between 1 and 128. An empty list or one of 129 or more entries
		// fails before any name is read.
		if (list.isEmpty() || list.size() > 128)
			throw new PanelFormatException("Invalid broadcast event count: "+list.size());
		var result = new ArrayList<ControlEvent>();
		var names = new HashSet<String>();
		for (int i = 0; i < list.size(); i++) {
			String name=PanelTagRead.text(list, "item"+i,128);
			// HashSet.add returns false for a name already seen. For example, "a", "b", "a" fails
			// on the third entry, so every returned event is distinct.
			if (!names.add(name))
				throw new PanelFormatException("Duplicate broadcast event: "+name);
			result.add(ControlEvent.getRegisteredEvent(name));
		}
		return result;
	}
}

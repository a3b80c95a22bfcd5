/*
 * Holds helpers shared with other control tests and two tests of graphs running on placed panels.
 * The helpers build a bare control, lay nodes out, bind a node output into a panel global, and
 * compile a graph before installing it. Tests then tick the server and read globals back through
 * number. One test routes a broadcast through a send graph that cancels one receiver and checks
 * the problem raised by another. The other checks node state across ticks and that one failing
 * node does not stop the rest.
 */
package com.cytavo.control;

import static com.cytavo.TestServer.tick;
import static com.cytavo.control.PanelTest.LEVEL;
import static com.cytavo.control.PanelTest.SERVER;
import static com.cytavo.control.PanelTest.edit;
import static com.cytavo.control.PanelTest.placePanel;
import static com.cytavo.control.PanelTest.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.blockentity.machine.ControlPanelBlockEntity;
import com.cytavo.control.nodes.NodeBoolean;
import com.cytavo.control.nodes.NodeCancelEvent;
import com.cytavo.control.nodes.NodeEventBroadcast;
import com.cytavo.control.nodes.NodeInput;
import com.cytavo.control.nodes.NodeMath;
import com.cytavo.control.nodes.NodeSetVar;
import com.cytavo.control.nodes.cursed.NodeAddString;
import com.cytavo.control.nodes.cursed.NodeBulkQuery;
import com.cytavo.control.nodes.cursed.NodeClock;
import com.cytavo.control.nodes.cursed.NodePulse;
import com.cytavo.control.nodes.cursed.NodeSummarizer;
import com.cytavo.control.nodes.Node;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Events reach receive graphs and send graphs; nodes compute; a cancel stops a send; failures become problems. */
public class GraphTest {
	public static float number(ControlPanelBlockEntity host,String name) {
		// Throws if the global is absent or holds something other than a float.
		return ((DataValueFloat)host.panel().globalVars.get(name)).value();
	}

	/** Adds a node to the graph at its own column, so editor rectangles stay apart. */
	public static <N extends Node> N add(NodeSystem graph,N node) {
		// Uses the node count before adding: the first node sits at x 10, the second at 130, the
		// third at 250.
		node.setPosition(10 + graph.nodes.size() * 120,10);
		graph.addNode(node);
		return node;
	}

	/** Writes the value into a panel global of the given type. */
	public static <T extends DataValue> void store(NodeSystem graph,Control control,String global,ValueType<T> type,OutputPort<T> value) {
		// The key's type is checked against the global's current value, so the global must already
		// be declared on the panel. The given output is then connected into the new set node.
		add(graph,new NodeSetVar(0,0,control)).bindVariable(new ValueKey<>(global,type,type.check(control.panel.getVar(global))),true).connect(value);
	}

	public static Control bare(ControlPanel draft,float x) {
		// A label control with no graphs yet, placed at x on the top row and added to the draft.
		Control control = ControlRegistry.getNew("label",draft);
		control.setPosition(x,0);
		draft.addControl(control);
		return control;
	}

	public static NodeSystem graph(Control control,NodeSystem.GraphMode mode,String event) {
		return new NodeSystem(control,mode,event);
	}

	public static void install(Control control,NodeSystem graph,NodeSystem.GraphMode mode,String event) {
		// The plan is compiled first, so the control receives a graph that already has its
		// evaluation plan.
		graph.compileEvaluationPlan();
		control.setGraph(mode,event,graph);
	}

	@Test
	void broadcastRunsSendGraphsAndReachesReceiveGraphs() {
		// Four panels three blocks apart along z: sender, first, cancelled and refusing.
		BlockPos a = new BlockPos(10100,100,0), b = a.offset(0,0,3), c = a.offset(0,0,6), d = a.offset(0,0,9);
		ControlPanelBlockEntity sender = placePanel(a), first = placePanel(b), cancelled = placePanel(c), refusing = placePanel(d);
		ServerPlayer player = player("parta_graph",a.offset(0,0,5));
		// cancelled declares x and nothing else, so whether x changes depends only on the sender's
		// send graph.
		edit(player,cancelled,draft -> draft.setVar("x",new DataValueFloat(0)),List.of());
		edit(player,first,draft -> {
			draft.setVar("x",new DataValueFloat(0));
			draft.setVar("tag",new DataValueString(""));
			draft.setVar("from",new DataValueFloat(-5));
			Control receiver = bare(draft,0);
			// A far link sits before boss, so the sender is index 1 among this control's links,
			// which FROM_INDEX reports as 1.
			receiver.setLink("elsewhere",a.offset(50,0,0));
			receiver.setLink("boss",a);
			NodeSystem graph = graph(receiver,NodeSystem.GraphMode.RECEIVE,"setGlobalVar");
			NodeInput event = add(graph,new NodeInput(0,0,"Event Data").setSchema(graph.eventFields()));
			store(graph,receiver,"tag",ValueType.STRING,event.output(ControlEvents.TAG));
			store(graph,receiver,"from",ValueType.NUMBER,event.output(ControlEvents.FROM_INDEX));
			install(receiver,graph,NodeSystem.GraphMode.RECEIVE,"setGlobalVar");
		},List.of());
		edit(player,sender,draft -> {
			Control source = bare(draft,0);
			source.setLink("first",b);
			source.setLink("cancelled",c);
			// Link order gives the receivers indices 0, 1 and 2, which the send graph sees as
			// TO_INDEX.
			source.setLink("refusing",d);
			NodeSystem tick = graph(source,NodeSystem.GraphMode.RECEIVE,"tick");
			NodeMath sum = add(tick,new NodeMath(0,0));
			sum.operand(0).setDefault(new DataValueFloat(3));
			// The default operation adds: 3 and 4 give 7.
			sum.operand(1).setDefault(new DataValueFloat(4));
			NodeEventBroadcast broadcast = add(tick,new NodeEventBroadcast(0,0,List.of(ControlEvent.newEvent("setGlobalVar"))));
			PortEdits.setDefault(broadcast.inputs.get(0),new DataValueString("x"));
			// The sum feeds the value input, while input 0 names x.
			PortEdits.connect(broadcast.inputs.get(1),sum,0,true);
			install(source,tick,NodeSystem.GraphMode.RECEIVE,"tick");
			// The send graph cancels the offer to the receiver at index 1.
			NodeSystem send = graph(source,NodeSystem.GraphMode.SEND,"setGlobalVar");
			NodeInput offer = add(send,new NodeInput(0,0,"Event Data").setSchema(send.eventFields()));
			NodeMath minusOne = add(send,new NodeMath(0,0).setData(NodeMath.Operation.SUBTRACT));
			minusOne.operand(0).connect(offer.output(ControlEvents.TO_INDEX));
			minusOne.operand(1).setDefault(new DataValueFloat(1));
			// Traced: TO_INDEX 1 gives 0, which reads as false; NOT makes it true and the offer is
			// cancelled. Indices 0 and 2 give -1 and 1, which read as true, so those offers go
			// through.
			NodeBoolean isOne = add(send,new NodeBoolean(0,0).setData(NodeBoolean.BoolOperation.NOT));
			((TruthInputPort)isOne.operand(0)).connectNumber(minusOne.result());
			add(send,new NodeCancelEvent(0,0)).inCancel.connect(isOne.result());
			install(source,send,NodeSystem.GraphMode.SEND,"setGlobalVar");
		},List.of());

		SERVER.tickServer(() -> true);
		assertEquals(7f,number(first,"x"));
		assertEquals("boss",((DataValueString)first.panel().globalVars.get("tag")).value());
		assertEquals(1f,number(first,"from"));
		assertEquals(0f,number(cancelled,"x"));
		Control source = sender.panel().controls.getFirst();
		// refusing has no x, so its delivery fails, and the problem is recorded on the sender
		// against the broadcast node of its tick graph.
		RuntimeProblem problem = source.runtimeProblems().getFirst();
		assertEquals(ControlProblem.MISSING_VARIABLE,problem.code());
		assertEquals("receive/tick",problem.graph());
		assertTrue(source.receiveNodeMap.get("tick").nodes.stream().anyMatch(node -> node.id().equals(problem.nodeId()) && node instanceof NodeEventBroadcast));
	}

	@Test
	void eachNodeComputesOncePerEventAndFailuresBecomeProblems() {
		BlockPos pos = new BlockPos(10200,100,0);
		ControlPanelBlockEntity host = placePanel(pos);
		edit(player("parta_nodes",pos),host,draft -> {
			// Every written global is declared first, and the edit below presets bad to -1.
			for (String name : List.of("count","sum","bad","clamped")) draft.setVar(name,new DataValueFloat(0));
			draft.setVar("edge",new DataValueBoolean(false));
			draft.setVar("text",new DataValueString(""));
			Control control = bare(draft,0);
			NodeSystem tick = graph(control,NodeSystem.GraphMode.RECEIVE,"tick");
			NodeClock clock = add(tick,new NodeClock(0,0,LEVEL));
			clock.inPeriod.setDefault(new DataValueFloat(3));
			store(tick,control,"count",ValueType.NUMBER,clock.outCount);
			NodePulse pulse = add(tick,new NodePulse(0,0).setMode(NodePulse.PulseMode.RISING));
			pulse.inInput.connect(clock.outPulse);
			store(tick,control,"edge",ValueType.BOOLEAN,pulse.outOutput);
			// Adds up each tick's count: 1 + 2 + 0 = 3 after three ticks, and 4 after the fourth.
			NodeSummarizer summary = add(tick,new NodeSummarizer(0,0).setCombineMethod(NodeBulkQuery.CombineMethod.SUM));
			summary.inValue.connect(clock.outCount);
			store(tick,control,"sum",ValueType.NUMBER,summary.outResult);
			NodeAddString join = add(tick,new NodeAddString(0,0));
			join.inA.setDefault(new DataValueString("ab"));
			join.inB.setDefault(new DataValueString("cd"));
			store(tick,control,"text",ValueType.STRING,join.outOutput);
			NodeMath clamp = add(tick,new NodeMath(0,0).setData(NodeMath.Operation.ADD_CLAMP));
			clamp.operand(0).connect(clock.outCount);
			clamp.operand(1).setDefault(new DataValueFloat(10));
			clamp.operand(2).setDefault(new DataValueFloat(0));
			// count + 10, limited to 0 through 10.5: count 0 gives 10, and count 1 gives 11, held
			// at 10.5.
			clamp.operand(3).setDefault(new DataValueFloat(10.5f));
			store(tick,control,"clamped",ValueType.NUMBER,clamp.result());
			NodeMath divide = add(tick,new NodeMath(0,0).setData(NodeMath.Operation.DIVIDE));
			// The divisor is left at its default, so this divides 1 by 0.
			divide.operand(0).setDefault(new DataValueFloat(1));
			store(tick,control,"bad",ValueType.NUMBER,divide.result());
			install(control,tick,NodeSystem.GraphMode.RECEIVE,"tick");
		},List.of(new VariableEdit.SetValue(VariableScope.Global.INSTANCE,"bad",new DataValueFloat(-1))));

		// Counts 1, 2, 0: the wrap makes the clock pulse and the pulse node see its rising edge.
		tick(3);
		assertEquals(0f,number(host,"count"));
		assertEquals(DataValueBoolean.TRUE,host.panel().globalVars.get("edge"));
		assertEquals(3f,number(host,"sum"));
		assertEquals(10f,number(host,"clamped"));
		assertEquals("abcd",((DataValueString)host.panel().globalVars.get("text")).value());
		SERVER.tickServer(() -> true);
		assertEquals(1f,number(host,"count"));
		// The count moved from 0 to 1 without wrapping, so there is no rising edge this tick.
		assertEquals(DataValueBoolean.FALSE,host.panel().globalVars.get("edge"));
		assertEquals(4f,number(host,"sum"));
		assertEquals(10.5f,number(host,"clamped"));
		// 1/0 fails its own node; the other outputs of the graph still ran.
		assertEquals(-1f,number(host,"bad"));
		RuntimeProblem problem = host.panel().controls.getFirst().runtimeProblems().getFirst();
		assertEquals(ControlProblem.MATH_DOMAIN,problem.code());
		assertEquals("DIVIDE",problem.detail());
	}
}

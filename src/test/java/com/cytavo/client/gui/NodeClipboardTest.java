/*
 * Exercises the node editor's clipboard against real node graphs. The helpers build a label
 * control on a panel in the test server's overworld, register a NodeSystem under a mode and event,
 * and wrap it in a NodeCatalog.Context. The clipboard keeps its contents between calls: an empty
 * copy does not clear it, and a cut can come back as a move only once. Pastes are checked for new
 * ids, positions shifted onto the paste point, which wires survive, and whether the target graph's
 * mode can hold the nodes at all.
 */
package com.cytavo.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.control.Control;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.ControlProvider;
import com.cytavo.control.ControlRegistry;
import com.cytavo.control.EditError;
import com.cytavo.control.EditOutcome;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.editor.NodeCatalog;
import com.cytavo.control.nodes.Node;
import com.cytavo.control.nodes.NodeCancelEvent;
import com.cytavo.control.nodes.NodeMath;
import com.cytavo.control.types.DataValueFloat;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** The node editor's clipboard: copies paste fresh and shifted, a cut pastes back as a move, and what a graph can't hold is refused. */
class NodeClipboardTest {
	private static Control control() {
		// This makes sure the test server exists before the provider asks it for the overworld.
		TestServer.get();
		ControlPanel panel = new ControlPanel(new ControlProvider() {
			@Override public BlockPos getControlPos() { return new BlockPos(61000,80,0); }
			@Override public Level getControlWorld() { return TestServer.get().overworld(); }
		},0.5f,0,0,0,0,0);
		Control control = ControlRegistry.getNew("label",panel);
		panel.addControl(control);
		return control;
	}

	private static NodeCatalog.Context graph(Control control,NodeSystem.GraphMode mode,String event) {
		NodeSystem graph = new NodeSystem(control,mode,event);
		control.setGraph(mode,event,graph);
		// The Context's flag is true only for SEND graphs, and no extra entries are passed in the
		// list.
		return new NodeCatalog.Context(graph,ControlEvent.newEvent(event),mode == NodeSystem.GraphMode.SEND,List.of());
	}

	private static NodeMath math(NodeSystem graph,float x,float y) {
		NodeMath node = new NodeMath(x,y);
		graph.addNode(node);
		return node;
	}

	@Test
	void aCopyPastesWithFreshIdsAtThePointKeepingOnlyInnerWires() {
		NodeCatalog.Context context = graph(control(),NodeSystem.GraphMode.RECEIVE,"tick");
		NodeSystem graph = context.system();
		NodeMath a = math(graph,0,0), b = math(graph,300,60), c = math(graph,400,50);
		b.operand(0).connect(a.result());
		c.operand(0).connect(b.result());
		c.operand(1).setDefault(new DataValueFloat(7));
		// Node a is left out of the selection, so the wire from a into b crosses the edge of the
		// selection.
		assertEquals(EditOutcome.SUCCESS,NodeClipboard.copy(context,Set.of(b,c)));
		// An empty selection keeps what was copied.
		assertEquals(EditOutcome.SUCCESS,NodeClipboard.copy(context,Set.of()));
		assertTrue(NodeClipboard.available(context));

		List<Node> pasted = NodeClipboard.paste(context,500,100);
		assertEquals(2,pasted.size());
		NodeMath b2 = (NodeMath)pasted.get(0), c2 = (NodeMath)pasted.get(1);
		// The graph now holds the three originals plus the two pasted nodes.
		assertEquals(5,graph.nodes.size());
		assertNotEquals(b.id(),b2.id());
		assertNotEquals(c.id(),c2.id());
		// The anchor (300,50) lands on the paste point.
		assertEquals(500f,b2.posX());
		// The copied nodes' smallest x is 300 and smallest y is 50, so the shift is (200, 50). b
		// moves from (300, 60) to (500, 110) and c from (400, 50) to (600, 100).
		assertEquals(110f,b2.posY());
		assertEquals(600f,c2.posX());
		assertEquals(100f,c2.posY());
		// The wire from b to c was inside the selection, so it is rebuilt between the two copies.
		assertSame(b2,c2.operand(0).sourceNode());
		// The wire from a into b was not inside the selection, so the pasted b starts unwired.
		assertNull(b2.operand(0).sourceNode());
		assertEquals(new DataValueFloat(7),c2.operand(1).defaultValue());
	}

	@Test
	void aCutPastedBackIntoItsGraphIsAMoveOnceThenACopy() {
		NodeCatalog.Context context = graph(control(),NodeSystem.GraphMode.RECEIVE,"tick");
		NodeSystem graph = context.system();
		NodeMath a = math(graph,0,0), b = math(graph,120,0), c = math(graph,240,0);
		b.operand(0).connect(a.result());
		c.operand(0).connect(b.result());
		UUID session = UUID.randomUUID();
		// The cut only records the nodes, the session and the graph path. Removing b from the
		// graph is left to the caller.
		assertEquals(EditOutcome.SUCCESS,NodeClipboard.cut(context,Set.of(b),session,"receive/tick"));
		graph.removeNode(b);

		// Another session, or another graph path, only gets a copy: no outside wires.
		NodeCatalog.Context other = graph(control(),NodeSystem.GraphMode.RECEIVE,"tick");
		// Here the session and the path both match, but the context is a new graph on a new
		// control, and that is enough to make it a copy.
		NodeClipboard.PasteResult copy = NodeClipboard.pasteScoped(other,"receive/tick",session::equals,0,0);
		assertNotEquals(b.id(),copy.nodes().getFirst().id());
		assertNull(((NodeMath)copy.nodes().getFirst()).operand(0).sourceNode());

		// The paste lands at (120, 0), which is b's old position.
		NodeClipboard.PasteResult moved = NodeClipboard.pasteScoped(context,"receive/tick",session::equals,120,0);
		assertEquals(EditOutcome.SUCCESS,moved.outcome());
		NodeMath back = (NodeMath)moved.nodes().getFirst();
		assertEquals(b.id(),back.id());
		// The node goes back to its old place between a and c, not to the end of the list.
		assertEquals(List.of(a,back,c),graph.nodes);
		// Both outside wires are restored: a feeds back into it again, and it feeds c again.
		assertSame(a,back.operand(0).sourceNode());
		assertSame(back,c.operand(0).sourceNode());

		// The move is spent: the next paste is a copy with a fresh id.
		Node again = NodeClipboard.pasteScoped(context,"receive/tick",session::equals,0,200).nodes().getFirst();
		assertNotEquals(b.id(),again.id());
		// The graph now holds a, the moved b, c and this copy.
		assertEquals(4,graph.nodes.size());
	}

	@Test
	void nodesTheTargetGraphCantHoldAreRefused() {
		Control control = control();
		NodeCatalog.Context send = graph(control,NodeSystem.GraphMode.SEND,"tick");
		NodeCancelEvent cancel = new NodeCancelEvent(10,10);
		send.system().addNode(cancel);
		// The copy succeeds in the SEND graph where the cancel node lives.
		assertEquals(EditOutcome.SUCCESS,NodeClipboard.copy(send,Set.of(cancel)));

		NodeCatalog.Context receive = graph(control,NodeSystem.GraphMode.RECEIVE,"tick");
		// A RECEIVE graph cannot hold that node, so the clipboard reports nothing it could paste
		// there.
		assertFalse(NodeClipboard.available(receive));
		// An empty path and a predicate that is always false rule out a move, so this can only be
		// a copy.
		NodeClipboard.PasteResult refused = NodeClipboard.pasteScoped(receive,"",_ -> false,0,0);
		assertEquals(EditError.INCOMPATIBLE_PORT,((EditOutcome.Failure)refused.outcome()).error());
		// A refused paste adds nothing, not even part of the selection.
		assertEquals(List.of(),receive.system().nodes);
		// A plain copy from another graph replaces the refused selection.
		NodeSystem loose = new NodeSystem(control,NodeSystem.GraphMode.SEND,"tick");
		NodeMath math = math(loose,0,0);
		assertEquals(EditOutcome.SUCCESS,NodeClipboard.copy(loose,Set.of(math)));
		assertTrue(NodeClipboard.available(receive));
	}
}

/*
 * Places a panel and installs through the editor one control whose tick graph holds an IC10 node
 * running COUNT_THEN_UNDERFLOW. The node's error line and message are stored in panel variables.
 * The server ticks so that the program counts one per tick, and the panel is then saved and
 * reloaded into a second block. The copy must carry on from its saved registers and stack rather
 * than restart, then stop on the stack underflow and stay stopped.
 */
package com.cytavo.control.ic10;

import static com.cytavo.control.GraphTest.add;
import static com.cytavo.control.GraphTest.bare;
import static com.cytavo.control.GraphTest.graph;
import static com.cytavo.control.GraphTest.install;
import static com.cytavo.control.GraphTest.number;
import static com.cytavo.control.GraphTest.store;
import static com.cytavo.control.PanelTest.SERVER;
import static com.cytavo.control.PanelTest.edit;
import static com.cytavo.control.PanelTest.placePanel;
import static com.cytavo.control.PanelTest.player;
import static com.cytavo.control.PanelTest.reload;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cytavo.blockentity.machine.ControlPanelBlockEntity;
import com.cytavo.control.Control;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.ValueType;
import com.cytavo.control.nodes.NodeIC10;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/** An IC10 program in a panel node runs per tick with registers, stack and yield, survives a reload and stops on an error at its line. */
class ScriptTest {
	/**
	 * Each tick adds one to r0, stores it as count, pushes it and yields. Once r0 reaches 3, blt
	 * falls through, and four pops take 3, 2 and 1 before the last one underflows, leaving r1 at 1
	 * and sp at 0.
	 */
	static final String COUNT_THEN_UNDERFLOW = """
			move r0 0
			loop:
			add r0 r0 1
			sg "count" r0
			push r0
			yield
			blt r0 3 loop
			pop r1
			pop r1
			pop r1
			pop r1""";

	@Test
	void programRunsPerTickAndReportsItsErrorLine() {
		BlockPos pos = new BlockPos(10400,100,0);
		ControlPanelBlockEntity host = placePanel(pos);
		edit(player("parta_ic10",pos),host,draft -> {
			draft.setVar("count",new DataValueFloat(0));
			draft.setVar("line",new DataValueFloat(-1));
			draft.setVar("error",new DataValueString(""));
			Control control = bare(draft,0);
			NodeSystem tick = graph(control,NodeSystem.GraphMode.RECEIVE,"tick");
			NodeIC10 script = add(tick,new NodeIC10(0,0,control));
			// The source is set on the node's program before the graph is installed.
			script.program.setSource(COUNT_THEN_UNDERFLOW);
			store(tick,control,"line",ValueType.NUMBER,script.outLine);
			store(tick,control,"error",ValueType.STRING,script.outError);
			install(control,tick,NodeSystem.GraphMode.RECEIVE,"tick");
		},List.of());

		// Ticks 1 and 2 leave count at 1 and 2.
		for (int tick = 1; tick <= 2; tick++) {
			SERVER.tickServer(() -> true);
			assertEquals(tick,number(host,"count"));
		}
		// A saved panel resumes its program where it stood: registers, stack, line and yield.
		ControlPanelBlockEntity copy = reload(host,pos.offset(0,0,3));
		// A restarted program would set count to 1. The copy reaches 3, so it resumed with r0 at
		// 2.
		SERVER.tickServer(() -> true);
		assertEquals(3f,number(copy,"count"));
		assertEquals("",((DataValueString)copy.panel().globalVars.get("error")).value());
		// On this tick, blt 3 < 3 is false, so the pops run and the fourth one fails.
		SERVER.tickServer(() -> true);
		// The IC10 node is the first node in the copy's tick graph.
		IC10State state = ((NodeIC10)copy.panel().controls.getFirst().receiveNodeMap.get("tick").nodes.getFirst()).program.state();
		assertEquals("StackUnderflow",((DataValueString)copy.panel().globalVars.get("error")).value());
		assertEquals(10f,number(copy,"line"));
		assertEquals(ScriptValue.integral(1),state.register(1));
		assertEquals(ScriptValue.integral(0),state.register(IC10State.register_sp));
		// The original panel keeps ticking as well, and both stop with count at 3 and stay there.
		SERVER.tickServer(() -> true);
		assertEquals(3f,number(copy,"count"));
		assertEquals(3f,number(host,"count"));
	}
}

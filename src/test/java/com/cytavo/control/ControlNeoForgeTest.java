package com.cytavo.control;

import static com.cytavo.control.GraphTest.add;
import static com.cytavo.control.GraphTest.bare;
import static com.cytavo.control.GraphTest.graph;
import static com.cytavo.control.GraphTest.install;
import static com.cytavo.control.GraphTest.number;
import static com.cytavo.control.GraphTest.store;
import static com.cytavo.control.PanelTest.LEVEL;
import static com.cytavo.control.PanelTest.SERVER;
import static com.cytavo.control.PanelTest.edit;
import static com.cytavo.control.PanelTest.placePanel;
import static com.cytavo.control.PanelTest.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.blockentity.machine.ControlPanelBlockEntity;
import com.cytavo.control.nodes.cursed.NodeClock;
import com.cytavo.control.types.DataValueFloat;

import java.util.ArrayList;
import java.util.List;

import launch.MixinAgent;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** On the NeoForge path the level tick drives the panels' events and /opeffect is registered. */
class ControlNeoForgeTest {
	@Test
	void neoForgeTicksPanelsAndRegistersTheCommand() {
		assertEquals("neoforge",MixinAgent.loader());
		BlockPos pos = new BlockPos(10800,100,0);
		ControlPanelBlockEntity host = placePanel(pos);
		edit(player("parta_neoforge",pos),host,draft -> {
			draft.setVar("count",new DataValueFloat(0));
			Control control = bare(draft,0);
			NodeSystem tick = graph(control,NodeSystem.GraphMode.RECEIVE,"tick");
			NodeClock clock = add(tick,new NodeClock(0,0,LEVEL));
			clock.inPeriod.setDefault(new DataValueFloat(100));
			store(tick,control,"count",ValueType.NUMBER,clock.outCount);
			install(control,tick,NodeSystem.GraphMode.RECEIVE,"tick");
		},List.of());
		for (int tick = 0; tick < 3; tick++) SERVER.tickServer(() -> true);
		assertEquals(3f,number(host,"count"));

		List<Component> feedback = new ArrayList<>();
		CommandSourceStack source = new CommandSourceStack(feedback::add,Vec3.atCenterOf(pos),LEVEL,2,"parta",Component.literal("parta"),SERVER,null);
		assertTrue(SERVER.getCommands().performPrefixedCommand(source,"/opeffect shake") > 0);
		assertTrue(feedback.getLast().getString().startsWith("Shake sent to "));
	}
}

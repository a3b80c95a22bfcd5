/*
 * Exercises ControlEventSystem on the shared level. Panel graphs built with GraphTest's helpers
 * query and command host machines linked to them by position, and machines report their own
 * changes back to linked panels. Deliveries are refused past a nesting depth, past a per-tick
 * count, or to a position with no endpoint. A last test drives a siren through the same event
 * path. Each test uses its own block coordinates, so the tests share LEVEL without meeting.
 */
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
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.blockentity.machine.ControlPanelBlockEntity;
import com.cytavo.control.nodes.NodeEventBroadcast;
import com.cytavo.control.nodes.NodeInput;
import com.cytavo.control.nodes.NodeQueryBlock;
import com.cytavo.control.nodes.cursed.NodeBulkQuery;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;
import com.hbm.blockentity.machine.SirenBlockEntity;
import com.hbm.blockentity.machine.storage.FluidBarrelBlockEntity;
import com.hbm.blockentity.machine.storage.FluidTankBlockEntity;
import com.hbm.blockentity.machine.storage.TransferMode;
import com.hbm.blocks.ModBlocks;
import com.hbm.items.ModItems;
import com.hbm.items.machine.CassetteItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The level's event system ticks panels, answers queries of host machines, carries events both ways. */
class EventTest {
	@Test
	@SuppressWarnings("unchecked")
	void panelQueriesCommandsAndHearsHostMachines() {
		BlockPos pos = new BlockPos(10300,100,0), left = pos.offset(2,0,0), right = pos.offset(4,0,0), tankPos = pos.offset(0,0,4);
		LEVEL.setBlock(left,ModBlocks.BARREL_STEEL.get().defaultBlockState(),Block.UPDATE_ALL);
		LEVEL.setBlock(right,ModBlocks.BARREL_STEEL.get().defaultBlockState(),Block.UPDATE_ALL);
		LEVEL.setBlock(tankPos,ModBlocks.MACHINE_FLUIDTANK.get().defaultBlockState(),Block.UPDATE_ALL);
		FluidBarrelBlockEntity barrel = (FluidBarrelBlockEntity)LEVEL.getBlockEntity(left);
		FluidTankBlockEntity tank = (FluidTankBlockEntity)LEVEL.getBlockEntity(tankPos);
		// The host machines joined the level's endpoints when their chunk published them.
		assertSame(barrel,ControlEventSystem.get(LEVEL).getControllable(left));
		assertSame(tank,ControlEventSystem.get(LEVEL).getControllable(tankPos));

		ControlPanelBlockEntity host = placePanel(pos);
		edit(player("parta_events",pos),host,draft -> {
			// Globals are declared before store binds them, because store type-checks each one's
			// existing value.
			for (String name : List.of("capacity","leftMode","tankMode")) draft.setVar(name,new DataValueFloat(0));
			draft.setVar("from",new DataValueString(""));
			Control control = bare(draft,0);
			control.setLink("left",left);
			control.setLink("right",right);
			control.setLink("tank",tankPos);
			NodeSystem tick = graph(control,NodeSystem.GraphMode.RECEIVE,"tick");
			// SUM adds the maxFill answered by the machines behind this control's links, and
			// capacity reads 32000 after one tick.
			NodeBulkQuery total = add(tick,new NodeBulkQuery(0,0,control).setData("maxFill",NodeBulkQuery.CombineMethod.SUM));
			store(tick,control,"capacity",ValueType.NUMBER,total.outResult);
			// Asks only the machine linked as left for its ioMode.
			NodeQueryBlock mode = add(tick,new NodeQueryBlock(0,0,control).setQuery("left","ioMode",new DataValueFloat(0)));
			store(tick,control,"leftMode",ValueType.NUMBER,(OutputPort<DataValueFloat>)mode.outputs.getFirst());
			NodeEventBroadcast command = add(tick,new NodeEventBroadcast(0,0,List.of(ControlEvent.newEvent("setIOMode"))));
			// The event's first input defaults to PROVIDE's code, so each tick the broadcast tells
			// linked machines to provide; both barrels switch after the first tick.
			PortEdits.setDefault(command.inputs.getFirst(),new DataValueFloat(TransferMode.PROVIDE.code()));
			install(control,tick,NodeSystem.GraphMode.RECEIVE,"tick");
			NodeSystem heard = graph(control,NodeSystem.GraphMode.RECEIVE,"tank_set_mode");
			// The node's outputs follow the fields of the event this graph receives, so MODE and
			// TAG can be read by name.
			NodeInput event = add(heard,new NodeInput(0,0,"Event Data").setSchema(heard.eventFields()));
			store(heard,control,"tankMode",ValueType.NUMBER,event.output(ControlEvents.MODE));
			store(heard,control,"from",ValueType.STRING,event.output(ControlEvents.TAG));
			install(control,heard,NodeSystem.GraphMode.RECEIVE,"tank_set_mode");
		},List.of());

		SERVER.tickServer(() -> true);
		assertEquals(32000f,number(host,"capacity"));
		assertSame(TransferMode.PROVIDE,barrel.getMode());
		assertSame(TransferMode.PROVIDE,((FluidBarrelBlockEntity)LEVEL.getBlockEntity(right)).getMode());
		// leftMode is checked only after a second tick, whose query sees the mode that the first
		// tick's broadcast set.
		SERVER.tickServer(() -> true);
		assertEquals(TransferMode.PROVIDE.code(),number(host,"leftMode"));

		// The tank reports its own mode change to what subscribed to it: the panel linked to it.
		tank.setMode(TransferMode.BUFFER);
		SERVER.tickServer(() -> true);
		assertEquals(TransferMode.BUFFER.code(),number(host,"tankMode"));
		// TAG is the name under which this panel links the tank.
		assertEquals("tank",((DataValueString)host.panel().globalVars.get("from")).value());
	}

	/** Two panels that answer each other's setGlobalVar echo until the nesting limit refuses the next delivery. */
	static void echoTo(ControlPanel draft,BlockPos other) {
		// Each panel declares x, so a setGlobalVar to it is accepted rather than refused for a
		// missing variable.
		draft.setVar("x",new DataValueFloat(0));
		Control control = bare(draft,0);
		control.setLink("other",other);
		// The tick graph sends x = 1, and the setGlobalVar graph answers each set it receives with
		// x = 2, so every delivery triggers one back. Input 2 is set only where other.getZ() is 0,
		// which is the draft linked to a, the panel placed at b.
		for (String event : List.of("tick","setGlobalVar")) {
			NodeSystem graph = graph(control,NodeSystem.GraphMode.RECEIVE,event);
			NodeEventBroadcast echo = add(graph,new NodeEventBroadcast(0,0,List.of(ControlEvent.newEvent("setGlobalVar"))));
			PortEdits.setDefault(echo.inputs.get(0),new DataValueString("x"));
			PortEdits.setDefault(echo.inputs.get(1),new DataValueFloat(event.equals("tick") ? 1 : 2));
			// Only the first panel starts the exchange on its tick.
			if (event.equals("tick") && other.getZ() == 0) PortEdits.setDefault(echo.inputs.get(2),new DataValueBoolean(true));
			install(control,graph,NodeSystem.GraphMode.RECEIVE,event);
		}
	}

	@Test
	void deliveriesAreRefusedPastTheirDepthBudgetOrEndpoint() {
		BlockPos a = new BlockPos(10320,100,0), b = a.offset(0,0,3), barrelPos = a.offset(3,0,0);
		ControlEventSystem events = ControlEventSystem.get(LEVEL);
		ControlPanelBlockEntity first = placePanel(a), second = placePanel(b);
		ServerPlayer player = player("parta_echo",a.offset(0,0,1));
		edit(player,second,draft -> echoTo(draft,a),List.of());
		edit(player,first,draft -> echoTo(draft,b),List.of());
		SERVER.tickServer(() -> true);
		List<RuntimeProblem> problems = new ArrayList<>(first.panel().controls.getFirst().runtimeProblems());
		problems.addAll(second.panel().controls.getFirst().runtimeProblems());
		// The exchange ends with a single EVENT_DEPTH problem across both panels.
		assertEquals(List.of(ControlProblem.EVENT_DEPTH),problems.stream().map(RuntimeProblem::code).toList());
		// x ends at 2: the last delivery accepted by the first panel was an echo, not the tick's
		// 1.
		assertEquals(2f,number(first,"x"));

		// A value of another kind, or a variable the panel lacks, is refused to the sender.
		ControlEvent text = ControlEvent.newEvent("setGlobalVar").set(ControlEvents.NAME,"x").set(ControlEvents.VALUE,new DataValueString("two"));
		// The arguments are sender, event and target: b sends to a, and the refusal reaches the
		// caller as an exception carrying its code.
		assertEquals(ControlProblem.TYPE_MISMATCH,assertThrows(EndpointRefusalException.class,() -> events.broadcastEvent(b,text,a)).code());
		assertEquals(2f,number(first,"x"));

		// A removed panel leaves the endpoints, which ends the exchange.
		LEVEL.removeBlock(a,false);
		// Removal unregisters the endpoint at once, with no tick in between.
		assertNull(events.getControllable(a));
		LEVEL.setBlock(barrelPos,ModBlocks.BARREL_STEEL.get().defaultBlockState(),Block.UPDATE_ALL);
		// A fresh tick before counting, so the loop starts from this tick's budget.
		SERVER.tickServer(() -> true);
		FluidBarrelBlockEntity barrel = (FluidBarrelBlockEntity)LEVEL.getBlockEntity(barrelPos);
		ControlEvent mode = ControlEvent.newEvent("setIOMode").set(ControlEvents.MODE,1f);
		int delivered = 0;
		EndpointRefusalException refused = null;
		// Capped at one more attempt than the budget, so the loop ends even if no refusal comes.
		while (refused == null && delivered <= PanelLimits.MAX_EVENT_DELIVERIES) {
			try {
				// a no longer holds a panel, yet sending from its position still reaches the
				// barrel.
				events.broadcastEvent(a,mode,barrelPos);
				delivered++;
			} catch (EndpointRefusalException budget) {
				refused = budget;
			}
		}
		// Deliveries made earlier in this tick count too, so at most the whole budget is left.
		assertEquals(ControlProblem.EVENT_BUDGET,refused.code());
		// Up to 255 deliveries may already have been spent this tick, hence the margin of 256.
		assertTrue(delivered > PanelLimits.MAX_EVENT_DELIVERIES - 256,"delivered " + delivered);
		assertSame(TransferMode.BUFFER,barrel.getMode());
		SERVER.tickServer(() -> true);
		// After the next tick the budget is fresh again, so this delivery lands and switches the
		// barrel.
		events.broadcastEvent(a,ControlEvent.newEvent("setIOMode").set(ControlEvents.MODE,2f),barrelPos);
		assertSame(TransferMode.PROVIDE,barrel.getMode());

		// So does a removed machine; sends to its position are dropped.
		LEVEL.removeBlock(barrelPos,false);
		assertNull(events.getControllable(barrelPos));
		// Sending to an empty position raises no exception and leaves the removed barrel object as
		// it was.
		events.broadcastEvent(a,mode,barrelPos);
		assertSame(TransferMode.PROVIDE,barrel.getMode());
	}

	@Test
	void theControlSignalPlaysAndStopsTheCassetteAPlayerPutIntoTheHostSiren() {
		ControlEventSystem events = ControlEventSystem.get(LEVEL);
		ServerPlayer player = player("siren_user",new BlockPos(10800,100,2));
		for (CassetteItem.TrackType track : List.of(CassetteItem.TrackType.SIREN,CassetteItem.TrackType.KLAXON)) {
			// Sirens sit two blocks apart by track ordinal, so each pass gets its own block.
			BlockPos pos = new BlockPos(10800 + 2 * track.ordinal(),100,0);
			LEVEL.setBlock(pos,ModBlocks.MACHINE_SIREN.get().defaultBlockState(),Block.UPDATE_ALL);
			SirenBlockEntity siren = (SirenBlockEntity)LEVEL.getBlockEntity(pos);
			// Slot 0 is the main hand while the selected slot is the default 0, so useItemOn below
			// uses this cassette.
			player.getInventory().setItem(0,new ItemStack(ModItems.CASSETTES.get(track).get()));
			// Using the cassette on the siren's centre loads it into the siren and empties the
			// hand.
			LEVEL.getBlockState(pos).useItemOn(player.getMainHandItem(),LEVEL,player,InteractionHand.MAIN_HAND,new BlockHitResult(Vec3.atCenterOf(pos),Direction.SOUTH,pos,false));
			assertTrue(player.getMainHandItem().isEmpty());
			assertSame(track,siren.selectedTrack());
			SERVER.tickServer(() -> true);
			// Loaded but without a signal, the siren stays silent through a tick.
			assertFalse(siren.playingLevel);
			// Either track plays for as long as the signal holds, through the siren's own ticks without redstone:
			// the one-shot one too, not only on its rising edge.
			events.broadcastEvent(pos.above(),ControlEvent.newEvent("siren_set_state").set(ControlEvents.IS_ON,true),pos);
			SERVER.tickServer(() -> true);
			assertTrue(siren.playingLevel,track.name());
			// Both sends come from the block above, which holds no panel; the siren takes IS_ON as
			// its play state.
			events.broadcastEvent(pos.above(),ControlEvent.newEvent("siren_set_state").set(ControlEvents.IS_ON,false),pos);
			SERVER.tickServer(() -> true);
			assertFalse(siren.playingLevel,track.name());
		}
	}
}

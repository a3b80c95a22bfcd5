/*
 * Drives a custom control panel block end to end on a shared test server. Helpers place the block
 * and spawn a player beside it. They build an edit from a copy of the live definition, send it the
 * way the client does, and decode the outcome the server sent back. The first scenario checks that
 * an accepted edit runs: a press turns a toggle on, the tick graph drives a face, and a powered
 * neighbour reaches a graph. It then checks that all of this survives a save and a load into a
 * second panel. The second scenario checks that stale, overlapping and repeated edits and a
 * malformed save are refused or ignored. The other control test classes reuse these helpers and
 * the static server and level, so each scenario keeps to its own far-apart block positions.
 */
package com.cytavo.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blockentity.machine.ControlPanelBlockEntity;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.control.controls.InstrumentValues;
import com.cytavo.control.nodes.NodeConditional;
import com.cytavo.control.nodes.NodeGetVar;
import com.cytavo.control.nodes.NodeRedstoneInput;
import com.cytavo.control.nodes.NodeRedstoneOutput;
import com.cytavo.control.nodes.NodeSetVar;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.inventory.container.ControlPanelMenu;
import com.cytavo.packet.ControlPanelEditPayload;
import com.cytavo.packet.ControlPanelEditResultPayload;
import com.hbm.packet.PacketWire;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

/** A placed panel edited through the editor payload, pressed, wired to redstone, saved and loaded. */
public class PanelTest {
	/**
	 * One server serves the whole test run, and LEVEL is its overworld, where every helper places
	 * blocks and players.
	 */
	public static final MinecraftServer SERVER = TestServer.get();
	public static final ServerLevel LEVEL = SERVER.overworld();

	/**
	 * The panel lies on the floor facing north, so its instrument face points up. This is the
	 * state that press reads back to aim from above.
	 */
	static BlockState floorPanel() {
		return CursedBlocks.CONTROL_PANEL_CUSTOM.get().defaultBlockState()
				.setValue(BlockStateProperties.ATTACH_FACE,AttachFace.FLOOR)
				.setValue(BlockStateProperties.HORIZONTAL_FACING,Direction.NORTH);
	}

	public static ControlPanelBlockEntity placePanel(BlockPos pos) {
		// One server tick passes before the block entity at pos is read back. Any other block
		// entity there would fail the cast.
		LEVEL.setBlock(pos,floorPanel(),Block.UPDATE_ALL);
		SERVER.tickServer(() -> true);
		return (ControlPanelBlockEntity)LEVEL.getBlockEntity(pos);
	}

	/** Saves the host and loads what it saved into a fresh panel placed at the given place. */
	public static ControlPanelBlockEntity reload(ControlPanelBlockEntity host,BlockPos at) {
		// Saving needs the level's registry access. DISCARDING drops any problems reported while
		// writing or reading, so a bad save shows only through the loaded panel, for example its
		// loadFailure.
		TagValueOutput saved = TagValueOutput.createWithContext(ProblemReporter.DISCARDING,LEVEL.registryAccess());
		host.saveWithoutMetadata(saved);
		// The copy is a real placed panel, so it ticks and reads its own neighbours. The position
		// at must therefore be a free spot away from host.
		ControlPanelBlockEntity copy = placePanel(at);
		copy.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING,LEVEL.registryAccess(),saved.buildResult()));
		return copy;
	}

	public static ServerPlayer player(String name,BlockPos near) {
		ServerPlayer player = new ServerPlayer(LEVEL,name);
		// The player stands centred over the block, one block up, within reach of the panel.
		player.snapTo(near.getX() + .5,near.getY() + 1,near.getZ() + .5);
		LEVEL.addFreshEntity(player);
		return player;
	}

	/** Opens the editor, lets the edit change a copy of the live definition and sends it as the client does. */
	public static void edit(ServerPlayer player,ControlPanelBlockEntity host,java.util.function.Consumer<ControlPanel> change,List<VariableEdit> variables) {
		// Opening the menu starts an editor session. The server later checks the payload against
		// the menu's original(), containerId, sessionId() and revision(), so the draft must come
		// from this same menu.
		ControlPanelMenu.open(player,host);
		ControlPanelMenu menu = (ControlPanelMenu)player.containerMenu;
		ControlPanel draft = PanelEditTransaction.materializeDefinition(host,menu.original());
		// The change runs synchronously on the draft before anything is sent, so callers may
		// update outside state from it, as InstrumentsTest does when it shrinks its queue.
		change.accept(draft);
		// PacketWire sends the payload as coming from clientPlayer, so it must name the editing
		// player. It stays set afterwards, and later sends in this class rely on that.
		PacketWire.clientPlayer = player;
		PacketWire.sendToServer(new ControlPanelEditPayload(host.getBlockPos(),menu.containerId,menu.sessionId(),menu.revision(),
				PanelEditTransaction.captureDefinition(draft),variables));
	}

	/** The outcome in the last edit result sent to the player, read from its wire form as the client reads it. */
	static EditOutcome lastOutcome(ServerPlayer player) {
		ByteBuf wire = Unpooled.buffer();
		// Takes the newest ControlPanelEditResultPayload recorded for the player and writes it in
		// its wire form.
		TestServer.sentTo(player,ControlPanelEditResultPayload.class,0).getLast().toBytes(wire);
		// The first 20 bytes that toBytes writes come before the outcome. Skipping them leaves the
		// codec at the outcome's first byte.
		wire.skipBytes(4 + 16);
		return EditOutcomeCodec.STREAM_CODEC.decode(wire);
	}

	/** A toggle switch whose tick graph drives the east face and whose redstone graph stores the west input in "seen". */
	static Control wiredToggle(ControlPanel draft) {
		// Both are panel-wide values. The redstone graph writes the west reading into seen, while
		// limit is set to 7 only through the variable edit in the first scenario.
		draft.setVar("seen",new DataValueFloat(0));
		draft.setVar("limit",new DataValueFloat(0));
		Control toggle = ControlRegistry.getNew("switch_toggle",draft);
		toggle.setPosition(0,0);
		// The default nodes include the ctrl_press graph that a press runs, and the reload check
		// looks for it.
		toggle.populateDefaultNodes(List.of(ControlEvent.newEvent("ctrl_press")));

		// The tick graph has three nodes, added in this order: read isOn, choose 12 or 0, then
		// weakly drive the east face.
		NodeSystem tick = new NodeSystem(toggle,NodeSystem.GraphMode.RECEIVE,"tick");
		NodeGetVar on = new NodeGetVar(10,10,toggle);
		tick.addNode(on);
		NodeConditional pick = new NodeConditional(120,10);
		tick.addNode(pick);
		// The conditional passes its input of 12 to the output while enable is true, and 0 is its
		// bound default. For example, isOn true gives 12 on the east face, and isOn false gives 0.
		var choice = pick.bindValue(ValueType.NUMBER,new DataValueFloat(0));
		choice.enable().connect(on.bindVariable(InstrumentValues.IS_ON,false));
		choice.input().setDefault(new DataValueFloat(12));
		NodeRedstoneOutput out = new NodeRedstoneOutput(240,10).setData(Direction.EAST,NodeRedstoneOutput.OutputMode.WEAK);
		tick.addNode(out);
		out.inStrength.connect(choice.output());
		// Each graph is compiled after its nodes and wires are in place and before it is installed
		// on the control.
		tick.compileEvaluationPlan();
		toggle.setGraph(NodeSystem.GraphMode.RECEIVE,"tick",tick);

		// The redstone input graph reads the power on the west face and stores it in seen. A
		// redstone block there therefore makes seen 15.
		NodeSystem input = new NodeSystem(toggle,NodeSystem.GraphMode.RECEIVE,"redstone_input");
		NodeRedstoneInput west = new NodeRedstoneInput(10,10,toggle).setData(Direction.WEST,NodeRedstoneInput.ReadMode.POWER);
		input.addNode(west);
		NodeSetVar store = new NodeSetVar(120,10,toggle);
		input.addNode(store);
		store.bindVariable(new ValueKey<>("seen",ValueType.NUMBER,new DataValueFloat(0)),true).connect(west.outStrength);
		input.compileEvaluationPlan();
		toggle.setGraph(NodeSystem.GraphMode.RECEIVE,"redstone_input",input);
		draft.addControl(toggle);
		return toggle;
	}

	/** Aims the player straight down at the control's centre and uses the panel with an empty hand. */
	static void press(ServerPlayer player,ControlPanelBlockEntity host,Control control) {
		// The box is in the control's panel space. Its top centre is mapped through the panel's
		// instrument transform into block-local coordinates.
		var box = control.getBoundingBox();
		Vector3d centre = PanelGeometry.instruments(host.panel(),host.getBlockState())
				.transformPosition(new Vector3d((box.minX + box.maxX) / 2,box.maxY,(box.minZ + box.maxZ) / 2));
		BlockPos pos = host.getBlockPos();
		// Subtracting the eye height puts the eye, not the feet, one block above that point, and
		// pitch 90 looks straight down at it.
		player.snapTo(pos.getX() + centre.x,pos.getY() + centre.y + 1 - player.getEyeHeight(),pos.getZ() + centre.z,0,90);
		// The hit result carries only the block centre and its up face, not the control's point.
		host.getBlockState().useWithoutItem(LEVEL,player,new BlockHitResult(Vec3.atCenterOf(pos),Direction.UP,pos,false));
	}

	@Test
	void editedPanelIsPressedWiredAndSaved() {
		// X positions beyond 10000 keep each scenario's blocks apart from those of the other
		// tests.
		BlockPos pos = new BlockPos(10010,100,0);
		ControlPanelBlockEntity host = placePanel(pos);
		ServerPlayer player = player("parta_panel",pos);
		// The variable edit travels in the same payload as the definition, and both apply together
		// on SUCCESS.
		edit(player,host,PanelTest::wiredToggle,
				List.of(new VariableEdit.SetValue(VariableScope.Global.INSTANCE,"limit",new DataValueFloat(7))));
		assertEquals(EditOutcome.SUCCESS,lastOutcome(player));
		Control toggle = host.panel().controls.getFirst();
		assertEquals("switch_toggle",toggle.registryName);
		assertEquals(7f,((DataValueFloat)host.panel().globalVars.get("limit")).value());

		press(player,host,toggle);
		// isOn is the variable that the tick graph's NodeGetVar reads through
		// InstrumentValues.IS_ON.
		assertEquals(DataValueBoolean.TRUE,toggle.getVar("isOn"));
		// The tick graph runs on the server tick, so the east output reads 12 only after it.
		SERVER.tickServer(() -> true);
		assertEquals(12,host.weakOutput(Direction.EAST));
		// The block reports through getSignal the same weak strength that the block entity holds.
		assertEquals(12,LEVEL.getBlockState(pos).getSignal(LEVEL,pos,Direction.EAST));

		// A redstone block west of the panel powers that face at 15. One tick lets the input graph
		// store that value in seen.
		LEVEL.setBlock(pos.west(),Blocks.REDSTONE_BLOCK.defaultBlockState(),Block.UPDATE_ALL);
		SERVER.tickServer(() -> true);
		assertEquals(15f,((DataValueFloat)host.panel().globalVars.get("seen")).value());

		// The copy sits four blocks south, away from the redstone block placed west of host.
		ControlPanelBlockEntity copy = reload(host,pos.offset(0,0,4));
		assertNull(copy.loadFailure());
		Control loaded = copy.panel().controls.getFirst();
		// The control id survives the save, and so do the toggle's own variable and the global
		// limit.
		assertEquals(toggle.id(),loaded.id());
		assertEquals(DataValueBoolean.TRUE,loaded.getVar("isOn"));
		assertEquals(7f,((DataValueFloat)copy.panel().globalVars.get("limit")).value());
		// The loaded panel reads its own (unpowered) faces again and drives its outputs from the next tick.
		assertEquals(0f,((DataValueFloat)copy.panel().globalVars.get("seen")).value());
		SERVER.tickServer(() -> true);
		assertEquals(12,copy.weakOutput(Direction.EAST));
		// The output node is still third in the tick graph, so node order survives the save.
		assertInstanceOf(NodeRedstoneOutput.class,loaded.receiveNodeMap.get("tick").nodes.get(2));
		assertTrue(loaded.receiveNodeMap.containsKey("ctrl_press"));
	}

	static Control toggleAt(ControlPanel draft,float x) {
		Control toggle = ControlRegistry.getNew("switch_toggle",draft);
		toggle.setPosition(x,0);
		draft.addControl(toggle);
		return toggle;
	}

	@Test
	void refusedEditsLeaveThePanelAndBrokenSavesReset() {
		BlockPos pos = new BlockPos(10030,100,0);
		ControlPanelBlockEntity host = placePanel(pos);
		// slow opens its session before quick edits, and quick's edit then makes that session
		// stale.
		ServerPlayer slow = player("parta_slow",pos), quick = player("parta_quick",pos);
		ControlPanelMenu.open(slow,host);
		ControlPanelMenu stale = (ControlPanelMenu)slow.containerMenu;
		edit(quick,host,draft -> toggleAt(draft,0),List.of());
		assertEquals(EditOutcome.SUCCESS,lastOutcome(quick));
		// This is the version after quick's single accepted edit. Every later change that is
		// really applied must add exactly one.
		long version = host.configurationVersion();
		ControlPanel late = PanelEditTransaction.materializeDefinition(host,stale.original());
		// The toggle at x 2 does not overlap quick's toggle at x 0, as the accepted retry below
		// shows, so only the session can cause the refusal.
		toggleAt(late,2);
		PacketWire.clientPlayer = slow;
		PacketWire.sendToServer(new ControlPanelEditPayload(pos,stale.containerId,stale.sessionId(),stale.revision(),PanelEditTransaction.captureDefinition(late),List.of()));
		assertEquals(EditError.STALE_SESSION,((EditOutcome.Failure)lastOutcome(slow)).error());

		// Footprints may not overlap; the edit is refused whole, the same session may try again.
		edit(slow,host,draft -> {
			// edit opens a fresh menu for slow, so this attempt is not stale. The toggles at 2 and
			// 2.5 overlap, which gives OVERLAP.
			toggleAt(draft,2);
			toggleAt(draft,2.5f);
		},List.of());
		assertEquals(EditError.OVERLAP,((EditOutcome.Failure)lastOutcome(slow)).error());
		// slow.containerMenu is still the menu that edit just opened, and the refusal left it
		// usable.
		ControlPanelMenu menu = (ControlPanelMenu)slow.containerMenu;
		ControlPanel retry = PanelEditTransaction.materializeDefinition(host,menu.original());
		toggleAt(retry,2);
		// The same toggle at 2, this time alone beside quick's toggle at 0, leaves the panel with
		// two controls.
		var accepted = new ControlPanelEditPayload(pos,menu.containerId,menu.sessionId(),menu.revision(),PanelEditTransaction.captureDefinition(retry),List.of());
		// clientPlayer is still slow from the edit call above.
		PacketWire.sendToServer(accepted);
		assertEquals(EditOutcome.SUCCESS,lastOutcome(slow));
		assertEquals(2,host.panel().controls.size());
		// A repeated request is answered again but applies nothing more.
		PacketWire.sendToServer(accepted);
		assertEquals(EditOutcome.SUCCESS,lastOutcome(slow));
		// Only the retry added to the version. The stale, overlapping and repeated requests did
		// not.
		assertEquals(version + 1,host.configurationVersion());

		// A save whose outputs are not six strengths loads as an empty panel, with the reason kept.
		TagValueOutput saved = TagValueOutput.createWithContext(ProblemReporter.DISCARDING,LEVEL.registryAccess());
		host.saveWithoutMetadata(saved);
		CompoundTag tag = saved.buildResult();
		// The weak outputs are cut to 5 bytes, one short of six faces, and the tag is loaded back
		// onto host itself.
		tag.getCompound("weakOut").orElseThrow().putByteArray("values",new byte[5]);
		host.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING,LEVEL.registryAccess(),tag));
		assertEquals(EditError.INVALID_VALUE,host.loadFailure().error());
		// The panel is reset to empty rather than keeping its two controls.
		assertEquals(0,host.panel().controls.size());
	}
}

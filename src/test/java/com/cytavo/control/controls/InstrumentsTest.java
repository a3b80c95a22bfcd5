/*
 * Runs every instrument kind in ControlInstruments.ALL through the panel editor: fill packs queued
 * kinds onto a flat panel and drops placed ones from the queue, so the main test adds panels 3
 * blocks apart in z until the queue is empty. On each panel every control is pressed once and
 * ticked, the panel is edited with no change and reloaded beside itself, and the fields named in
 * RUNTIME must come through both unchanged. A second test checks that an encased button pressed
 * again before release still ends unlit and up.
 */
package com.cytavo.control.controls;

import static com.cytavo.TestServer.tick;
import static com.cytavo.control.PanelTest.edit;
import static com.cytavo.control.PanelTest.placePanel;
import static com.cytavo.control.PanelTest.player;
import static com.cytavo.control.PanelTest.reload;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.blockentity.machine.ControlPanelBlockEntity;
import com.cytavo.control.Control;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlEvents;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.ControlRegistry;
import com.cytavo.control.PanelLayout;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueFloat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Every registered instrument kind goes onto a panel through the editor, runs, is edited again and reloads. */
class InstrumentsTest {
	/** Live runtime fields of the animated kinds. */
	static final Map<String,String> RUNTIME = Map.of("cytavo_sbswitch","currentLevel","cytavo_lever_h","currentLevel",
			"cytavo_lever_v","currentLevel","cytavo_meter_v","currentAngle","cytavo_textindicator","current");

	/** Puts as many of the queued kinds as fit on a flat panel, first free spot on a half-unit grid. */
	static void fill(ControlPanel draft,ArrayDeque<String> queue) {
		// Set before any control so every canPlace check below measures against this geometry.
		draft.setGeometry(0.25f,0,0,0,0,0);
		// Loops over a copy because queue.remove below would make the deque's own iterator fail.
		for (String kind : List.copyOf(queue)) {
			Control control = ControlRegistry.getNew(kind,draft);
			ControlInstruments.populateDefaults(control);
			// The labelled break leaves both loops at the first free spot, scanning rows from y -5
			// upward and x -5 across in 0.5 steps (400 spots); a kind with no free spot stays
			// queued for the next panel.
			search:
			for (float y = -5; y < 5; y += .5f)
				for (float x = -5; x < 5; x += .5f) {
					control.setPosition(x,y);
					if (!PanelLayout.canPlace(draft,control)) continue;
					draft.addControl(control);
					queue.remove(kind);
					break search;
				}
		}
	}

	static Map<String,CompoundTag> byKind(ControlPanel panel) {
		Map<String,CompoundTag> tags = new java.util.HashMap<>();
		// Keyed by registry name, so if one kind sat on a panel twice only the last control's tag
		// would remain.
		for (Control control : panel.controls) tags.put(control.registryName,control.writeToNBT(new CompoundTag()));
		return tags;
	}

	@Test
	void everyKindSurvivesEditsTicksAndReload() {
		ArrayDeque<String> queue = new ArrayDeque<>(ControlInstruments.ALL.stream().map(ControlInstruments.Definition::id).toList());
		ServerPlayer player = player("parta_instruments",new BlockPos(10700,100,0));
		List<String> placed = new ArrayList<>();
		Map<String,CompoundTag> all = new java.util.HashMap<>();
		Map<String,Control> pressed = new java.util.HashMap<>();
		// Each pass takes a fresh panel 3 blocks further along z; the reloaded copy goes at x+1,
		// clear of the next panel.
		for (int z = 0; !queue.isEmpty(); z += 3) {
			BlockPos pos = new BlockPos(10700,100,z);
			ControlPanelBlockEntity host = placePanel(pos);
			player.snapTo(pos.getX() + .5,pos.getY() + 1,pos.getZ() + .5);
			int before = queue.size();
			edit(player,host,draft -> fill(draft,queue),List.of());
			// If a fresh panel takes nothing the queue would never empty, so the test stops here
			// and names the kinds left.
			assertTrue(queue.size() < before,"nothing fits: " + queue);
			ControlPanel panel = host.panel();
			for (Control control : panel.controls) {
				placed.add(control.registryName);
				panel.receiveDirectEvent(control,ControlEvent.newEvent("ctrl_press"));
			}
			// Twelve ticks give presses with timed effects, such as the push button's latch, time
			// to run out before the snapshot.
			tick(12);
			for (Control control : host.panel().controls) pressed.put(control.registryName,control);
			Map<String,CompoundTag> live = byKind(host.panel());

			// A second edit that keeps every instrument carries their live state over.
			edit(player,host,draft -> {},List.of());
			assertEquals(panel.controls.size(),host.panel().controls.size());
			Map<String,CompoundTag> edited = byKind(host.panel());
			ControlPanelBlockEntity copy = reload(host,pos.offset(1,0,0));
			assertNull(copy.loadFailure());
			Map<String,CompoundTag> reloaded = byKind(copy.panel());
			for (var entry : live.entrySet()) {
				String field = RUNTIME.get(entry.getKey());
				// Kinds without a runtime field have nothing to compare.
				if (field == null) continue;
				assertEquals(entry.getValue().get(field),edited.get(entry.getKey()).get(field),entry.getKey());
				assertEquals(entry.getValue().get(field),reloaded.get(entry.getKey()).get(field),entry.getKey());
			}
			all.putAll(live);
		}
		// placed counts the controls found on the panels, so this also catches an edit that adds
		// or loses controls.
		assertEquals(ControlInstruments.ALL.size(),placed.size());
		// One press each: the lever swung from the middle to its end, the push button sprang back
		// after its latch, toggles stay on and adjusters moved one step.
		assertEquals(100f,all.get("cytavo_lever_h").getFloat("currentLevel").orElseThrow());
		assertEquals(DataValueBoolean.FALSE,pressed.get("button_push").getVar("isPushed"));
		assertEquals(DataValueBoolean.TRUE,pressed.get("button_emergency_push").getVar("isPushed"));
		assertEquals(DataValueBoolean.TRUE,pressed.get("switch_toggle").getVar("isOn"));
		assertEquals(new DataValueFloat(1),pressed.get("slider_vertical").getVar("value"));
		assertEquals(new DataValueFloat(1),pressed.get("knob_control").getVar("value"));
	}

	@Test
	void encasedButtonPressedTwiceStillGoesDark() {
		BlockPos pos = new BlockPos(10710,100,0);
		ControlPanelBlockEntity host = placePanel(pos);
		edit(player("parta_encased",pos),host,draft -> {
			Control button = ControlRegistry.getNew("button_encased_push",draft);
			ControlInstruments.populateDefaults(button);
			draft.addControl(button);
		},List.of());
		ControlPanel panel = host.panel();
		Control button = panel.controls.getFirst();
		// A sneaking press and then a plain one, both before any tick.
		panel.receiveDirectEvent(button,ControlEvent.newEvent("ctrl_press").set(ControlEvents.IS_SNEAKING,true));
		panel.receiveDirectEvent(button,ControlEvent.newEvent("ctrl_press"));
		tick(3);
		// A second press before the release must not leave the lamp lit with the button up.
		panel.receiveDirectEvent(button,ControlEvent.newEvent("ctrl_press"));
		tick(20);
		assertEquals(DataValueBoolean.FALSE,button.getVar(InstrumentValues.IS_LIT));
		assertEquals(DataValueBoolean.FALSE,button.getVar(InstrumentValues.IS_PUSHED));
	}
}

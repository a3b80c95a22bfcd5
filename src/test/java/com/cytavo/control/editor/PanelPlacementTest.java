/*
 * Builds a detached ControlPanel around a fixed block position in the test server's overworld and
 * places label controls on it directly, without a block or an editor menu. One scenario cuts a
 * label and pastes it back. In the same session with the flag true, it returns as a move to an
 * index computed from whichever old neighbours remain. Another session, a false flag or a copy
 * instead gives a fresh control at the end. The other scenario moves a label into its neighbour by
 * one ulp or by 0.1 and checks that snapping pulls in only the first.
 */
package com.cytavo.control.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.control.Control;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.ControlProvider;
import com.cytavo.control.ControlRegistry;
import com.cytavo.control.EditorSession;
import com.cytavo.control.PanelFormatException;
import com.cytavo.control.PanelLayout;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** What the panel editor's placement page rests on: the instrument clipboard (a cut pastes back as a move, else a copy) and edge snapping. */
class PanelPlacementTest {
	private static final BlockPos POS = new BlockPos(63000,80,0);

	private static ControlPanel panel() {
		// This makes sure the shared server has started before the panel is built.
		TestServer.get();
		return new ControlPanel(new ControlProvider() {
			@Override public BlockPos getControlPos() { return POS; }
			@Override public Level getControlWorld() { return TestServer.get().overworld(); }
		},0.5f,0,0,0,0,0);
	}

	private static Control label(ControlPanel panel,float x,float y) {
		Control control = ControlRegistry.getNew("label",panel);
		control.setPosition(x,y);
		panel.addControl(control);
		return control;
	}

	@Test
	void aCutPastesBackAsAMoveBetweenItsOldNeighboursOnlyInItsSession() {
		ControlPanel panel = panel();
		// a, b and c sit at indices 0, 1 and 2.
		Control a = label(panel,-4,-4), b = label(panel,-4,0), c = label(panel,-4,3);
		// The cut and the move paste must come from this same session.
		EditorSession session = new EditorSession(1,UUID.randomUUID(),POS,0);
		InstrumentClipboard cut = InstrumentClipboard.capture(panel,b,session,InstrumentClipboard.Operation.CUT);
		panel.removeControl(b);

		// With the session matching and the flag true, b comes back as itself at index 1, between
		// a and c.
		InstrumentClipboard.Paste move = cut.paste(panel,session,true,b);
		assertEquals(InstrumentClipboard.PasteKind.MOVE,move.kind());
		assertSame(b,move.control());
		assertEquals(1,move.insertionIndex());
		// A later neighbour gone too: it goes after the earlier one; with none left, first.
		panel.removeControl(c);
		// With c gone, a is b's only remaining neighbour, so b goes after it at 1. With both gone,
		// b goes first at 0.
		assertEquals(1,cut.insertionIndex(panel));
		panel.removeControl(a);
		assertEquals(0,cut.insertionIndex(panel));
		// The panel is back to [a, c].
		panel.addControl(a);
		panel.addControl(c);

		// Another session, a lost transaction, or a copy: a fresh instrument, appended.
		for (InstrumentClipboard.Paste copy : List.of(
				cut.paste(panel,new EditorSession(2,UUID.randomUUID(),POS,0),true,b),
				cut.paste(panel,session,false,b),
				InstrumentClipboard.capture(panel,a,session,InstrumentClipboard.Operation.COPY).paste(panel,session,true,a))) {
			assertEquals(InstrumentClipboard.PasteKind.COPY,copy.kind());
			assertNotEquals(b.id(),copy.control().id());
			assertNotEquals(a.id(),copy.control().id());
			// Index 2 is the end of [a, c] in every case, so producing a paste does not by itself
			// add the control.
			assertEquals(2,copy.insertionIndex());
		}
		// b is no longer on the panel, so capturing it fails.
		assertThrows(PanelFormatException.class,() -> InstrumentClipboard.capture(panel,b,session,InstrumentClipboard.Operation.COPY));
	}

	@Test
	void aControlAnUlpIntoItsNeighbourSnapsToItsEdgeAndOneFurtherInStaysPut() {
		ControlPanel panel = panel();
		Control fixed = label(panel,-4,-1);
		float right = PanelLayout.footprint(fixed).right();
		Control moving = ControlRegistry.getNew("label",panel);
		// Math.nextDown(right) is one ulp left of the edge, which is just enough to overlap.
		moving.setPosition(Math.nextDown(right),-1);
		assertFalse(PanelLayout.canPlace(panel,moving));
		PanelPlacementSnap.align(panel,moving);
		assertTrue(PanelLayout.canPlace(panel,moving));
		// Snapping leaves it at the edge or at most 1e-5 to its right, and it no longer overlaps.
		assertTrue(moving.posX() >= right && moving.posX() - right < 1e-5f);

		// A 0.1 overlap is beyond the snap's reach, so align leaves x unchanged and the overlap
		// remains.
		moving.setPosition(right - 0.1f,-1);
		PanelPlacementSnap.align(panel,moving);
		assertEquals(right - 0.1f,moving.posX());
		assertFalse(PanelLayout.canPlace(panel,moving));
	}
}

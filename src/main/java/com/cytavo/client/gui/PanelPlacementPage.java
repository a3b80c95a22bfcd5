/*
 * Lets the player place, select, drag, copy, cut, paste and duplicate controls on a zoomable,
 * pannable panel view. Screen coordinates map to panel units through originX, originY and scale,
 * with gx/gy and px/py as inverse conversions. A control being moved is held in moving and is not
 * on the panel; place inserts it and cancel either restores a dragged control to its old index and
 * position or drops a new or pasted one. init picks up a control returned from the instrument
 * page, either selecting it if already on the panel or making it the moving control.
 */
package com.cytavo.client.gui;

import com.cytavo.client.render.InstrumentPreviews;
import com.cytavo.control.Control;
import com.cytavo.control.PanelEditTransaction;
import com.cytavo.control.PanelFormatException;
import com.cytavo.control.PanelLayout;
import com.cytavo.control.controls.ControlInstruments;
import com.cytavo.control.editor.InstrumentClipboard;
import com.cytavo.control.editor.PanelPlacementSnap;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

final class PanelPlacementPage implements PanelPage {
	private static final Identifier GRID = Identifier.parse("cytavo:textures/gui/control_panel/placement_grid.png");
	/**
	 * Static, so a copied or cut control stays available to every placement page instance.
	 */
	private static @Nullable InstrumentClipboard clipboard;

	private final ControlPanelScreen screen;
	private @Nullable Control selected;
	private @Nullable Control moving;
	/**
	 * The control last cut, passed to paste so the clipboard can tell a move from a copy; cleared
	 * once it is placed.
	 */
	private @Nullable Control pendingCut;
	/**
	 * Non-null only when the moving control came from pasting a cut as a move, which makes place
	 * use the clipboard's insertion index.
	 */
	private @Nullable InstrumentClipboard movingCut;
	/**
	 * Panel index the moving control was dragged from, or -1 for a new, pasted or duplicated
	 * control that has no place to return to.
	 */
	private int movingIndex = -1;
	private float originalX;
	private float originalY;
	/**
	 * Panel units per screen pixel, kept between 0.025 and 0.15 by scrolling.
	 */
	private double scale = 0.1;
	/**
	 * Screen offset from the page's left and top edges where panel coordinate zero sits.
	 */
	private double originX = 138;
	private double originY = 148;
	private double mouseX;
	private double mouseY;
	private boolean pan;
	private boolean dragging;

	PanelPlacementPage(ControlPanelScreen screen) { this.screen = screen; }

	@Override
	public void init() {
		Control edited = screen.currentControl();
		if (edited != null) {
			// A control already on the panel was edited and becomes the selection; otherwise it is
			// new and starts following the cursor unless it is already the moving control.
			if (screen.panel().controls.contains(edited))
				selected = edited;
			else if (moving != edited) {
				moving = edited;
				movingIndex = -1;
				locate(mouseX,mouseY,false);
			}
			screen.currentControl(null);
		}
		screen.button("gui.cytavo.panel.resize",7,13,43,20,() -> screen.push(new PanelResizePage(screen)));
		screen.button("gui.cytavo.control.nodes.variables",54,13,58,20,() -> screen.push(new PanelVariablesPage(screen,selected)));
		screen.button("gui.cytavo.panel.security",117,13,58,20,() -> {}).active = false;
		screen.button("gui.cytavo.panel.connections",180,13,70,20,() -> {}).active = false;
		screen.button("gui.cytavo.panel.new",7,47,43,20,() -> screen.push(new PanelChoicePage(screen,this)));
		screen.button("gui.cytavo.panel.edit",7,69,43,20,this::edit).active = selected != null;
		screen.button("gui.cytavo.panel.delete",7,91,43,20,() -> {
			screen.panel().removeControl(selected);
			selected = null;
			screen.rebuild();
		}).active = selected != null;
	}

	private void edit() {
		if (selected == null)
			return;
		Control control = selected;
		String category = ControlInstruments.ALL.stream()
			.filter(definition -> definition.id().equals(control.registryName))
			.findFirst().orElseThrow().category();
		screen.currentControl(control);
		screen.push(new PanelInstrumentPage(screen,this,category,control));
	}

	/**
	 * E.g. scale 0.1 and originX 138 map a click at left+148 to panel x 1.0; px maps 1.0 back to
	 * left+148.
	 */
	private float gx(double x) { return (float)((x-screen.left()-originX) * scale); }
	private float gy(double y) { return (float)((y-screen.top()-originY) * scale); }
	private int px(float x) { return (int)Math.round(screen.left()+originX+x/scale); }
	private int py(float y) { return (int)Math.round(screen.top()+originY+y/scale); }
	private boolean inside(double x,double y) { return x >= screen.left()+56 && x < screen.left()+248 && y >= screen.top()+50 && y < screen.top()+242; }
	private float[] panelBox() { return PanelLayout.bounds(screen.panel()).toArray(); }
	private boolean placeable() { return moving != null && PanelLayout.canPlace(screen.panel(),moving); }

	private void locate(double x,double y,boolean unsnapped) {
		if (moving == null)
			return;
		moving.setPosition(gx(x),gy(y));
		if (!unsnapped) {
			// Without the modifier, position rounds to tenths, e.g. 1.234 becomes 1.2, before
			// alignment snapping.
			moving.setPosition(Math.round(moving.posX()*10)*0.1f,Math.round(moving.posY()*10)*0.1f);
			PanelPlacementSnap.align(screen.panel(),moving);
		}
	}

	private void place() {
		if (!placeable())
			return;
		// A cut pasted as a move asks the clipboard for its index, a dragged control returns to
		// its old index, anything else is appended at the end.
		int index = movingCut == null ? movingIndex < 0 ? screen.panel().controls.size() : movingIndex : movingCut.insertionIndex(screen.panel());
		screen.panel().addControl(index,moving);
		if (moving == pendingCut)
			pendingCut = null;
		selected = moving;
		moving = null;
		movingCut = null;
		movingIndex = -1;
		dragging = false;
		screen.rebuild();
	}

	private void cancel() {
		// Only dragged controls are re-added at their old position; new, pasted or duplicated
		// controls are discarded.
		if (moving != null && movingIndex >= 0) {
			moving.setPosition(originalX,originalY);
			screen.panel().addControl(movingIndex,moving);
			selected = moving;
		}
		moving = null;
		movingCut = null;
		movingIndex = -1;
		dragging = false;
	}

	@Override public void close() { cancel(); }

	@Override
	public void background(GuiGraphicsExtractor g,int x,int y,float t) {
		mouseX = x;
		mouseY = y;
		screen.base(g,NodeDraw.BACKGROUND);
		screen.base(g,NodeDraw.FRAME);
		g.enableScissor(screen.left()+56,screen.top()+50,screen.left()+248,screen.top()+242);
		float[] box = panelBox();
		// The grid is stretched over the panel bounds plus a margin of 0.03125 units each side,
		// with texture coordinates scaled to the box size so the pattern repeats rather than
		// stretches.
		g.blit(GRID,px(box[0]-0.03125f),py(box[1]-0.03125f),px(box[2]+0.03125f),py(box[3]+0.03125f),
			0,(box[2]-box[0])/4+0.015625f,0,(box[3]-box[1])/4+0.015625f);
		for (Control control : screen.panel().controls)
			preview(g,control,control == selected);
		if (moving != null) {
			preview(g,moving,true);
			// A red outline marks a moving control where PanelLayout refuses placement; clicking
			// there leaves it moving.
			if (!placeable()) {
				float[] bounds = moving.getBox();
				g.outline(px(bounds[0]),py(bounds[1]),px(bounds[2])-px(bounds[0]),py(bounds[3])-py(bounds[1]),0xFFFF0000);
			}
		}
		g.disableScissor();
	}

	private void preview(GuiGraphicsExtractor g,Control control,boolean selected) {
		float[] bounds = InstrumentPreviews.box(control);
		InstrumentPreviews.draw(control,g,px(bounds[0]),py(bounds[1]),px(bounds[2])-px(bounds[0]),py(bounds[3])-py(bounds[1]),selected);
		if (!screen.runtimeProblems(control).isEmpty())
			g.outline(px(bounds[0]),py(bounds[1]),px(bounds[2])-px(bounds[0]),py(bounds[3])-py(bounds[1]),0xFFFF7700);
	}

	@Override
	public void foreground(GuiGraphicsExtractor g,int x,int y,float t) {
		if (selected != null && !screen.runtimeProblems(selected).isEmpty())
			g.text(screen.fontRenderer(),Component.translatable("gui.cytavo.panel.runtime_problems",screen.runtimeProblems(selected).size()),screen.left()+58,screen.top()+218,0xFFFF7700,false);
		if (selected != null)
			g.text(screen.fontRenderer(),Component.translatable("gui.cytavo.panel.control_id",screen.panel().controls.indexOf(selected)),screen.left()+58,screen.top()+230,0xFF333333,false);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event,boolean doubleClick) {
		if (!inside(event.x(),event.y()))
			return false;
		// Button 2 starts panning; only button 1 selects or places, other buttons are left to the
		// screen.
		if (event.button() == 2) {
			pan = true;
			return true;
		}
		if (event.button() != 1)
			return false;
		if (moving != null) {
			locate(event.x(),event.y(),event.hasControlDown());
			place();
			return true;
		}
		selected = null;
		float x = gx(event.x());
		float y = gy(event.y());
		for (Control control : screen.panel().controls) {
			float[] box = InstrumentPreviews.box(control);
			// Hit testing uses panel units and stops at the first match in panel order, so
			// overlapping controls resolve to the earlier one.
			if (x >= box[0] && x <= box[2] && y >= box[1] && y <= box[3]) {
				selected = control;
				break;
			}
		}
		// A double click on a control opens its editor instead of starting a drag.
		if (doubleClick && selected != null)
			edit();
		else {
			dragging = selected != null;
			screen.rebuild();
		}
		return true;
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event,double dx,double dy) {
		if (pan) {
			originX += dx;
			originY += dy;
			return true;
		}
		// Dragging a selected control lifts it off the panel, remembering its index and position
		// so cancel can restore both.
		if (dragging && moving == null && selected != null) {
			moving = selected;
			movingIndex = screen.panel().controls.indexOf(moving);
			originalX = moving.posX();
			originalY = moving.posY();
			screen.panel().removeControl(moving);
			selected = null;
		}
		if (moving != null) {
			locate(event.x(),event.y(),event.hasControlDown());
			return true;
		}
		return false;
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		if (event.button() == 2) {
			boolean wasPan = pan;
			pan = false;
			return wasPan;
		}
		if (event.button() == 1 && dragging) {
			place();
			dragging = false;
			return true;
		}
		return false;
	}

	@Override
	public boolean mouseScrolled(double x,double y,double dx,double dy) {
		if (!inside(x,y))
			return false;
		double worldX = gx(x);
		double worldY = gy(y);
		// Each scroll step scales by 1 - 0.09*dy, e.g. 0.1 becomes 0.091 for dy 1; the origin is
		// then recomputed so the panel point under the cursor stays put.
		scale = Math.clamp(scale * (1-dy*0.09),0.025,0.15);
		originX = x-screen.left()-worldX/scale;
		originY = y-screen.top()-worldY/scale;
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (event.isEscape() && moving != null) {
			cancel();
			screen.rebuild();
			return true;
		}
		// Copy or cut is consumed even with nothing selected; a capture failure clears the
		// clipboard and pending cut and shows the error.
		if (event.isCopy() || event.isCut()) {
			if (selected != null) {
				try {
					clipboard = InstrumentClipboard.capture(screen.panel(),selected,screen.editorSession(),
						event.isCut() ? InstrumentClipboard.Operation.CUT : InstrumentClipboard.Operation.COPY);
				} catch (PanelFormatException invalid) {
					clipboard = null;
					pendingCut = null;
					screen.showEditFailure(invalid.outcome());
					return true;
				}
				// A cut removes the control at once and remembers it so a later paste can move it
				// instead of copying.
				pendingCut = event.isCut() ? selected : null;
				if (event.isCut()) {
					screen.panel().removeControl(selected);
					selected = null;
					screen.rebuild();
				}
			}
			return true;
		}
		// Paste needs a clipboard, shift+D duplicates the selection; both first cancel any move in
		// progress, then the result follows the cursor as a new control.
		if ((event.isPaste() && clipboard != null) || (event.hasShiftDown() && event.key() == InputConstants.KEY_D && selected != null)) {
			cancel();
			try {
				if (event.isPaste()) {
					InstrumentClipboard source = clipboard;
					// The paste kind decides whether the result moves the cut control or is a
					// copy, based on session ownership and the pending cut.
					InstrumentClipboard.Paste paste = source.paste(screen.panel(),screen.editorSession(),screen.ownsPendingMove(source.origin().id()),pendingCut);
					moving = paste.control();
					movingCut = paste.kind() == InstrumentClipboard.PasteKind.MOVE ? source : null;
				} else
					moving = PanelEditTransaction.copyInstrument(screen.panel(),selected);
			} catch (PanelFormatException invalid) {
				screen.showEditFailure(invalid.outcome());
				return true;
			}
			movingIndex = -1;
			locate(mouseX,mouseY,event.hasControlDown());
			selected = null;
			return true;
		}
		// Shift+A opens the new-control chooser, but not while a control is being moved.
		if (event.hasShiftDown() && event.key() == InputConstants.KEY_A && moving == null) {
			screen.push(new PanelChoicePage(screen,this));
			return true;
		}
		return false;
	}
}

/*
 * Edits a copy of a control panel held by the menu, shown as a stack of pages where only the top
 * page draws, ticks and receives input. A page is pushed or popped only when the current top
 * agrees to close, and rebuild clears all widgets so the new top page can add its own. Variable
 * edits are applied at once to the editor panel's runtime variables and are also recorded by scope
 * and name, so the save carries the last edit for each variable. Closing the screen starts the
 * save: the definition is captured, checked locally and sent, and input is swallowed until
 * containerTick sees the server's result.
 */
package com.cytavo.client.gui;

import com.hbm.packet.PacketWire;
import com.cytavo.blockentity.machine.ControlPanelBlockEntity;
import com.cytavo.control.Control;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.ControlProblem;
import com.cytavo.control.EditError;
import com.cytavo.control.EditOutcome;
import com.cytavo.control.EditPath;
import com.cytavo.control.EditorSession;
import com.cytavo.control.EndpointRefusalException;
import com.cytavo.control.PanelEditTransaction;
import com.cytavo.control.PanelEndpoint;
import com.cytavo.control.PanelFormatException;
import com.cytavo.control.RuntimeProblem;
import com.cytavo.control.RuntimeVariableSnapshot;
import com.cytavo.control.VariableEdit;
import com.cytavo.control.VariableScope;
import com.cytavo.control.nodes.NodeIC10;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFormatException;
import com.cytavo.inventory.container.ControlPanelMenu;
import com.cytavo.packet.ControlPanelEditPayload;
import com.cytavo.packet.PanelEndpointRequest;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

import org.jspecify.annotations.Nullable;

public final class ControlPanelScreen extends AbstractContainerScreen<ControlPanelMenu> {
	public static final Identifier BASE = Identifier.parse("cytavo:textures/gui/control_panel/gui_base.png");
	/**
	 * The head of the deque is the visible page; the bottom entry is the placement page pushed
	 * once the editor has arrived.
	 */
	private final ArrayDeque<PanelPage> pages = new ArrayDeque<>();
	private @Nullable Control currentControl;
	/**
	 * True from sending a save until its result arrives, and while it is true every input handler
	 * swallows input.
	 */
	private boolean saving;
	/**
	 * Set once closing is final, so the next onClose goes straight to the superclass instead of
	 * saving again.
	 */
	private boolean closing;
	/**
	 * Ids of IC10 nodes whose programs were reset in the editor; a copy goes into the saved
	 * document.
	 */
	private final Set<UUID> resetPrograms = new HashSet<>();
	private record VariableTarget(VariableScope scope, String name) {}
	/**
	 * Keyed by scope and name, so a later edit to the same variable replaces the earlier one but
	 * keeps its first insertion position. For example, setting global x and then removing it
	 * leaves only the Remove.
	 */
	private final Map<VariableTarget, VariableEdit> variableIntents = new LinkedHashMap<>();

	public ControlPanelScreen(ControlPanelMenu menu,Inventory inventory,Component title) {
		super(menu,inventory,title,256,256);
	}
	public ControlPanel panel() { return menu.editor; }
	public EditorSession editorSession() { return EditorSession.of(menu); }
	/**
	 * True only while this screen still holds an open, unsaved session: not closing or saving, the
	 * menu not applied, the player's open container being this menu, and both the session id and
	 * the editor session matching it.
	 */
	public boolean ownsPendingMove(UUID sourceSession) {
		return !closing && !saving && !menu.applied() && minecraft.player.containerMenu == menu &&
				sourceSession.equals(menu.sessionId()) && EditorSession.of(menu).matches(menu);
	}
	public int left() { return leftPos; }
	public int top() { return topPos; }
	public Font fontRenderer() { return font; }
	public @Nullable Control currentControl() { return currentControl; }
	public void currentControl(@Nullable Control control) { currentControl = control; }
	public boolean saving() { return saving; }

	/// Returns the runtime problems of the live control matching the given one.
	public List<RuntimeProblem> runtimeProblems(Control control) {
		// Reads the block entity's live panel, not the editor copy, and matches by id; a control
		// missing from the live panel, such as one just added in the editor, gets an empty list.
		for (Control live : ((ControlPanelBlockEntity)menu.blockEntity()).panel().controls)
			if (live.id().equals(control.id())) return live.runtimeProblems();
		return List.of();
	}
	public long omittedRuntimeProblems(Control control) {
		// Same lookup as runtimeProblems, giving zero for a control the live panel does not have.
		for (Control live : ((ControlPanelBlockEntity)menu.blockEntity()).panel().controls)
			if (live.id().equals(control.id())) return live.omittedRuntimeProblems();
		return 0L;
	}

	/// Opens the variables page for one control.
	public void openVariables(Control control) { push(new PanelVariablesPage(this,control)); }
	/// Closes every page above the root, unless one of them refuses to close.
	public void finishControlEdit() {
		// Every page is checked before any is closed, so one refusal leaves the whole stack as it
		// was.
		if (pages.stream().anyMatch(page -> !page.canClose())) return;
		while (pages.size() > 1) pages.pop().close();
		rebuild();
	}

	/// Returns the available endpoints that one control links to by tag.
	public List<PanelEndpoint> endpoints(Control control) {
		List<PanelEndpoint> result = new ArrayList<>();
		// Positions the menu knows nothing about, or whose endpoint is unavailable, are skipped;
		// two tags linking to the same position add that endpoint twice.
		for (BlockPos position : control.taggedLinks.values()) {
			PanelEndpoint endpoint = menu.endpoint(position);
			if (endpoint != null && endpoint.available()) result.add(endpoint);
		}
		return List.copyOf(result);
	}

	public long endpointsRevision() { return menu.endpointsRevision(); }

	/// Asks the server for endpoint descriptions at the given positions.
	public void requestEndpoints(Collection<BlockPos> positions) {
		PacketWire.sendToServer(new PanelEndpointRequest(EditorSession.of(menu),List.copyOf(positions)));
	}

	private static VariableScope variableScope(@Nullable Control control) {
		// A null control stands for the global scope.
		return control == null ? VariableScope.Global.INSTANCE : new VariableScope.ControlScope(control.id());
	}
	private void editVariable(VariableEdit edit) {
		// Only copies are written: the global map, the outer control map and, for a control scope,
		// that control's inner map are copied before the edit, and the rebuilt snapshot then
		// replaces the editor variables as a whole.
		RuntimeVariableSnapshot before = RuntimeVariableSnapshot.capture(panel());
		LinkedHashMap<String,DataValue> globals = new LinkedHashMap<>(before.globals());
		LinkedHashMap<UUID,Map<String,DataValue>> controls = new LinkedHashMap<>(before.controls());
		Map<String,DataValue> target = switch (edit.scope()) {
			case VariableScope.Global global -> globals;
			case VariableScope.ControlScope local -> {
				Map<String,DataValue> current = controls.get(local.id());
				// A control id absent from the editor snapshot fails with INVALID_DOCUMENT at that
				// control's entry under CONTROLS, before anything is installed or recorded.
				if (current == null) throw new PanelFormatException(EditError.INVALID_DOCUMENT,
						EditPath.of(EditPath.Field.CONTROLS).entry(local.id().toString()),"Missing editor control");
				Map<String,DataValue> replacement = new LinkedHashMap<>(current);
				controls.put(local.id(),replacement);
				yield replacement;
			}
		};
		switch (edit) {
			case VariableEdit.SetValue set -> target.put(set.name(),set.value());
			case VariableEdit.Remove remove -> target.remove(remove.name());
		}
		panel().installEditorVariables(new RuntimeVariableSnapshot(globals,controls));
		// Recorded only after installing succeeds, so an edit that throws leaves no intent behind.
		variableIntents.put(new VariableTarget(edit.scope(),edit.name()),edit);
	}
	public void setEditorVariable(@Nullable Control control,String name,DataValue value) {
		editVariable(new VariableEdit.SetValue(variableScope(control),name,value));
	}
	public void removeEditorVariable(@Nullable Control control,String name) {
		editVariable(new VariableEdit.Remove(variableScope(control),name));
	}
	public List<VariableEdit> variableEdits() {
		HashSet<UUID> controls = new HashSet<>();
		for (Control control : panel().controls) controls.add(control.id());
		// Global edits are always kept; a control's edits are dropped once that control is no
		// longer in the editor panel, e.g. a variable set on a control that was later deleted.
		return variableIntents.values().stream().filter(edit -> switch (edit.scope()) {
			case VariableScope.Global global -> true;
			case VariableScope.ControlScope local -> controls.contains(local.id());
		}).toList();
	}
	public void showEditFailure(EditOutcome.Failure failure) { menu.acknowledge(failure); }
	/**
	 * Resets the editor copy's program now and marks the node id so the save carries the reset.
	 */
	public void requestProgramReset(NodeIC10 node) { node.program.reset(); resetPrograms.add(node.id()); }

	public <T extends GuiEventListener & Renderable & NarratableEntry> T widget(T widget) { return addRenderableWidget(widget); }
	public Button button(String key,int x,int y,int width,int height,Runnable click) {
		return button(Component.translatable(key),x,y,width,height,click);
	}
	public Button button(Component label,int x,int y,int width,int height,Runnable click) {
		// x and y are relative to the screen's top-left corner.
		return widget(Button.builder(label,button -> click.run())
				.bounds(leftPos + x,topPos + y,width,height).build());
	}
	public EditBox textBox(String key,int x,int y,int width,int height,String value) {
		EditBox box = widget(new EditBox(font,leftPos + x,topPos + y,width,height,Component.translatable(key)));
		box.setMaxLength(32767);
		box.setValue(value);
		return box;
	}

	@Override
	protected void init() {
		super.init();
		// init can run more than once, so an existing page stack is kept and only the top page's
		// widgets are rebuilt; the root page is added only when the stack is empty.
		if (menu.initialized() && menu.editor != null) {
			if (pages.isEmpty()) pages.push(new PanelPlacementPage(this));
			rebuild();
		}
	}
	public void push(PanelPage page) {
		// A top page that refuses to close blocks the push; otherwise it is closed before the new
		// page covers it.
		if (!pages.isEmpty() && !pages.peek().canClose()) return;
		if (!pages.isEmpty()) pages.peek().close();
		pages.push(page);
		rebuild();
	}
	public void pop() {
		// The root page is never popped.
		if (pages.size() <= 1) return;
		if (!pages.peek().canClose()) return;
		pages.pop().close();
		rebuild();
	}
	public void rebuild() {
		// Widgets belong only to the top page, so all are cleared before it adds its own.
		clearWidgets();
		// Every page starts with the linker closed.
		menu.linkerOpen = false;
		if (!pages.isEmpty()) pages.peek().init();
	}
	public void base(GuiGraphicsExtractor graphics,Identifier texture) {
		// Draws the full 256 by 256 texture at the screen's origin.
		graphics.blit(RenderPipelines.GUI_TEXTURED,texture,leftPos,topPos,0,0,256,256,256,256);
	}
	@Override
	public void extractBackground(GuiGraphicsExtractor graphics,int mouseX,int mouseY,float partialTick) {
		super.extractBackground(graphics,mouseX,mouseY,partialTick);
		// With no page yet, only the base texture is drawn.
		if (!pages.isEmpty()) pages.peek().background(graphics,mouseX,mouseY,partialTick);
		else base(graphics,BASE);
	}
	protected void extractLabels(GuiGraphicsExtractor graphics,int mouseX,int mouseY) { }
	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics,int mouseX,int mouseY,float partialTick) {
		super.extractRenderState(graphics,mouseX,mouseY,partialTick);
		// Until a page exists, the top line shows either a failure from the variable view or a
		// loading message.
		if (!pages.isEmpty()) pages.peek().foreground(graphics,mouseX,mouseY,partialTick);
		else if (menu.variableViewResult() instanceof EditOutcome.Failure failure)
			graphics.text(font,Component.translatable(failure.error().translationKey(),failure.path().displayValue()),
					leftPos + 8,topPos + 8,0xffaa0000,false);
		else graphics.text(font,Component.translatable("gui.cytavo.control_panel.loading"),
				leftPos + 8,topPos + 8,0xff777777,false);
		// The bottom status line shows a failed edit result only when no save is in progress.
		if (saving) graphics.text(font,Component.translatable("gui.cytavo.control_panel.saving"),leftPos + 8,topPos + 242,0xff777777,false);
		else if (menu.editResult() instanceof EditOutcome.Failure failure)
			graphics.text(font,Component.translatable(failure.error().translationKey(),failure.path().displayValue()),
					leftPos + 8,topPos + 242,0xffaa0000,false);
	}
	protected void containerTick() {
		// Opens the root page once the editor has arrived.
		if (pages.isEmpty() && menu.initialized() && menu.editor != null) {
			pages.push(new PanelPlacementPage(this));
			rebuild();
		}
		// onClose clears the previous result before sending, so any result seen here belongs to
		// this save.
		if (saving && menu.editResult() != null) {
			if (menu.editResult().successful()) {
				closing = true;
				super.onClose();
				return;
			}
			// On failure input works again and a discard button allows closing without saving; the
			// failure text itself comes from extractRenderState, and a later rebuild removes the
			// button.
			saving = false;
			button("gui.cytavo.control_panel.discard",7,235,120,20,() -> {
				closing = true;
				super.onClose();
			});
		}
		if (!pages.isEmpty()) pages.peek().tick();
	}
	@Override
	public void onClose() {
		// Without an editor there is nothing to save, so the screen closes right away. Otherwise,
		// once every page agrees to close, the edited panel is sent to the server and the screen
		// closes when the result arrives.
		if (closing || !menu.initialized() || menu.editor == null) {
			super.onClose();
			return;
		}
		// A second close while waiting for the result is ignored.
		if (saving) return;
		if (pages.stream().anyMatch(candidate -> !candidate.canClose())) return;
		// Pages are closed from the top of the stack down to the root.
		for (PanelPage page : pages) page.close();
		// Drop any earlier result and wait for the one of this save.
		menu.clearEditResult();
		saving = true;
		try {
			PanelEditTransaction.Document edited = PanelEditTransaction.captureDefinition(panel(),Set.copyOf(resetPrograms));
			// Carries the menu's container id, session id and revision together with the captured
			// document and the variable edits that still apply.
			ControlPanelEditPayload request = new ControlPanelEditPayload(((ControlPanelBlockEntity)menu.blockEntity()).getBlockPos(),
					menu.containerId,menu.sessionId(),menu.revision(),edited,variableEdits());
			// Invalid edits are reported locally instead of being sent.
			EditOutcome.Failure failure = request.validationFailure();
			// A locally detected failure is shown and nothing is sent; saving is cleared so the
			// player can correct the edit and close again.
			if (failure != null) {
				menu.acknowledge(failure);
				saving = false;
				return;
			}
			PacketWire.sendToServer(request);
		} catch (PanelFormatException invalid) {
			menu.acknowledge(invalid.outcome());
			saving = false;
		} catch (DataValueFormatException invalid) {
			// Any malformed variable value is reported against the VARIABLES field as a whole.
			menu.acknowledge(new EditOutcome.Failure(EditError.INVALID_VALUE,EditPath.of(EditPath.Field.VARIABLES)));
			saving = false;
		} catch (EndpointRefusalException refusal) {
			// Only an exceeded state budget becomes an edit failure; any other refusal is rethrown.
			if (refusal.code() != ControlProblem.VM_STATE_BUDGET) throw refusal;
			menu.acknowledge(new EditOutcome.Failure(EditError.LIMIT_EXCEEDED,EditPath.of(EditPath.Field.VARIABLES)));
			saving = false;
		}
	}
	@Override
	public boolean mouseClicked(MouseButtonEvent event,boolean doubleClick) {
		// While saving, every click is consumed and ignored.
		if (saving) return true;
		// Widgets, such as dialogs, take clicks before the page beneath them.
		if (getChildAt(event.x(),event.y()).isPresent()) return super.mouseClicked(event,doubleClick);
		// The top page gets the click first, and the superclass only when the page does not handle
		// it.
		return (!pages.isEmpty() && pages.peek().mouseClicked(event,doubleClick)) || super.mouseClicked(event,doubleClick);
	}
	@Override
	public boolean mouseReleased(MouseButtonEvent event) { if (saving) return true; return (!pages.isEmpty() && pages.peek().mouseReleased(event)) || super.mouseReleased(event); }
	@Override
	public boolean mouseDragged(MouseButtonEvent event,double dx,double dy) { if (saving) return true; return (!pages.isEmpty() && pages.peek().mouseDragged(event,dx,dy)) || super.mouseDragged(event,dx,dy); }
	@Override
	public boolean mouseScrolled(double x,double y,double dx,double dy) { if (saving) return true; return (!pages.isEmpty() && pages.peek().mouseScrolled(x,y,dx,dy)) || super.mouseScrolled(x,y,dx,dy); }
	@Override
	public boolean keyPressed(KeyEvent event) {
		if (saving) return true;
		if (!pages.isEmpty() && pages.peek().keyPressed(event)) return true;
		// A focused edit box takes every key except escape once the page has passed on it; escape
		// falls through to the superclass, which closes the screen and so starts a save.
		if (getFocused() instanceof EditBox box && box.canConsumeInput() && !event.isEscape()) return box.keyPressed(event);
		// The inventory key must not close the panel.
		if (minecraft.options.keyInventory.matches(event)) return true;
		return super.keyPressed(event);
	}
	@Override
	public boolean charTyped(CharacterEvent event) { if (saving) return true; return (!pages.isEmpty() && pages.peek().charTyped(event)) || super.charTyped(event); }

}

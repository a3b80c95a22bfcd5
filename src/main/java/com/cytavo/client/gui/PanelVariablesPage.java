/*
 * Lists either the panel's global variables or one control's local variables, six per page. Each
 * row has a delete button and an editor for the value, and a form creates new variables of a
 * chosen type. Every write goes through the screen's editor variable methods. Changes to the
 * layout call screen.rebuild, which runs init again and rebuilds visible and valid from scratch.
 * canClose returns false while any value box holds text that failed to parse or store.
 */
package com.cytavo.client.gui;

import com.cytavo.control.Control;
import com.cytavo.control.ControlProblem;
import com.cytavo.control.EditError;
import com.cytavo.control.EditOutcome;
import com.cytavo.control.EditPath;
import com.cytavo.control.EndpointRefusalException;
import com.cytavo.control.PanelFormatException;
import com.cytavo.control.editor.ValueLiterals;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueFormatException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** Local and global variable page with pagination and direct editing. */
final class PanelVariablesPage implements PanelPage {
	private static final Identifier BACKGROUND = Identifier.parse("cytavo:textures/gui/control_panel/gui_variable_list_front.png");
	private final ControlPanelScreen screen;
	/**
	 * When this is null, only the global scope is offered, because init disables the scope button.
	 */
	private final @Nullable Control control;
	/**
	 * Tracks whether each value box currently holds accepted text. init clears it on each rebuild.
	 */
	private final Map<EditBox, Boolean> valid = new LinkedHashMap<>();
	/**
	 * Keys shown on the current page; foreground uses them to draw the row labels.
	 */
	private final List<String> visible = new ArrayList<>();
	private boolean global = true;
	/**
	 * Zero-based page index.
	 */
	private int page;
	/**
	 * Type chosen for a new variable, or null when the creation form is hidden.
	 */
	private DataValue.DataType creating;
	private EditBox name;
	private EditBox value;

	PanelVariablesPage(ControlPanelScreen screen, @Nullable Control control) {
		this.screen = screen;
		this.control = control;
	}

	/**
	 * Returns the live map; its iteration order decides which keys fall on each page.
	 */
	private Map<String, DataValue> values() {
		return global ? screen.panel().globalVars : control.vars;
	}

	/**
	 * All globals can be removed, but a local variable only if its name is in customVarNames.
	 */
	private boolean removable(String key) {
		return global || control.customVarNames.contains(key);
	}

	/**
	 * Builds the path used in error reports: a global "x" gives VARIABLES/x, and a local one gives
	 * CONTROLS/<id>/VARIABLES/x.
	 */
	private EditPath variablePath(String name) {
		return global
				? EditPath.of(EditPath.Field.VARIABLES).entry(name)
				: EditPath.of(EditPath.Field.CONTROLS).entry(control.id().toString())
						.member(EditPath.Field.VARIABLES).entry(name);
	}

	/**
	 * Returns true when the value is stored. Each handled failure is shown through showEditFailure
	 * and gives false. Refusals other than VM_STATE_BUDGET are rethrown.
	 */
	private boolean putValue(String name, DataValue value) {
		try {
			screen.setEditorVariable(global ? null : control, name, value);
			return true;
		} catch (PanelFormatException invalid) {
			screen.showEditFailure(invalid.outcome());
		} catch (DataValueFormatException invalid) {
			screen.showEditFailure(new EditOutcome.Failure(EditError.INVALID_VALUE, variablePath(name)));
		} catch (EndpointRefusalException refusal) {
			if (refusal.code() != ControlProblem.VM_STATE_BUDGET)
				throw refusal;
			screen.showEditFailure(new EditOutcome.Failure(EditError.LIMIT_EXCEEDED, variablePath(name)));
		}
		return false;
	}

	private void removeValue(String name) {
		screen.removeEditorVariable(global ? null : control, name);
	}

	@Override
	public void init() {
		// Cleared because init runs again on every rebuild.
		valid.clear();
		visible.clear();
		screen.button("gui.cytavo.control.nodes.back", 7, 13, 30, 20, screen::pop);
		screen.button("gui.cytavo.panel.string", 7, 45, 43, 20, () -> create(DataValue.DataType.STRING));
		screen.button("gui.cytavo.panel.number", 7, 68, 43, 20, () -> create(DataValue.DataType.NUMBER));
		screen.button("gui.cytavo.panel.pack", 7, 91, 43, 20, () -> create(DataValue.DataType.COMPOSITE));
		screen.button("gui.cytavo.panel.boolean", 7, 114, 43, 20, () -> create(DataValue.DataType.BOOLEAN));
		Button scope = screen.button(global ? "gui.cytavo.control.nodes.scope_global" : "gui.cytavo.control.nodes.scope_local", 59, 17, 65, 20, () -> {
			global = !global;
			// Switching scope goes back to the first page.
			page = 0;
			screen.rebuild();
		});
		scope.active = control != null;
		screen.button("gui.cytavo.panel.clear", 132, 17, 43, 20, () -> {
			// Works on a copy of the keys, so removals do not change the collection being looped
			// over.
			for (String key : List.copyOf(values().keySet()))
				if (removable(key))
					removeValue(key);
			screen.rebuild();
		});
		int pages = pages();
		// Clamps the page after deletions. For example, on page index 1 with 7 variables, deleting
		// one leaves 1 page, so the page becomes 0.
		page = Math.min(page, pages - 1);
		Button previous = screen.button(Component.literal("<"), 186, 17, 15, 20, () -> {
			page--;
			screen.rebuild();
		});
		Button next = screen.button(Component.literal(">"), 231, 17, 15, 20, () -> {
			page++;
			screen.rebuild();
		});
		previous.active = page > 0;
		next.active = page + 1 < pages;
		// Skips page × 6 keys and takes up to 6, so page index 2 shows entries 12 to 17.
		visible.addAll(values().keySet().stream().skip((long) page * 6L).limit(6L).toList());
		for (int index = 0; index < visible.size(); index++) {
			String key = visible.get(index);
			int y = 76 + index * 28;
			Button delete = screen.button(Component.literal("X"), 60, y, 20, 20, () -> {
				removeValue(key);
				screen.rebuild();
			});
			delete.active = removable(key);
			DataValue data = values().get(key);
			// Booleans get a checkbox. Its putValue result is not recorded in valid.
			if (data instanceof DataValueBoolean logical) {
				screen.widget(Checkbox.builder(Component.empty(), screen.fontRenderer())
						.pos(screen.left() + 167, screen.top() + y).selected(logical.value())
						.onValueChange((checkbox, selected) -> putValue(key, new DataValueBoolean(selected))).build());
			} else {
				// Other types get a text box. Only NUMBER and STRING boxes are editable; the
				// others show their text read-only.
				EditBox box = screen.textBox("gui.cytavo.control.port.value", 167, y, 75, 20, data.toString());
				box.setTextColor(data.getType() == DataValue.DataType.NUMBER ? 0xFF99CCFF : 0xFFFFFF99);
				box.setEditable(data.getType() == DataValue.DataType.NUMBER || data.getType() == DataValue.DataType.STRING);
				valid.put(box, true);
				// Parses and stores on every keystroke. If parsing or storing fails, the box turns
				// red and is marked invalid, which blocks closing.
				box.setResponder(text -> {
					DataValue parsed = ValueLiterals.parse(data.getType(), text);
					boolean accepted = parsed != null && putValue(key, parsed);
					valid.put(box, accepted);
					box.setTextColor(!accepted ? 0xFFFF7777
							: data.getType() == DataValue.DataType.NUMBER ? 0xFF99CCFF : 0xFFFFFF99);
				});
			}
		}
		if (creating != null) {
			name = screen.textBox("gui.cytavo.panel.name", 77, 48, 60, 20, "");
			name.setMaxLength(128);
			value = screen.textBox("gui.cytavo.control.port.value", 152, 48, 65, 20,
					creating == DataValue.DataType.NUMBER ? "0" : creating == DataValue.DataType.BOOLEAN ? "false" : "");
			value.setVisible(creating != DataValue.DataType.COMPOSITE);
			screen.button(Component.literal("+"), 223, 48, 20, 20, this::add);
		}
	}

	private void create(DataValue.DataType type) {
		creating = type;
		screen.rebuild();
	}

	private void add() {
		String key = name.getValue();
		// Rejects blank names. In local scope it also rejects names that already exist but are not
		// custom, so built-in locals cannot be overwritten.
		if (key.isBlank() || (!global && values().containsKey(key) && !removable(key))) {
			name.setTextColor(0xFFFF7777);
			return;
		}
		DataValue parsed = ValueLiterals.parse(creating, value.getValue());
		if (parsed == null) {
			value.setTextColor(0xFFFF7777);
			return;
		}
		if (!putValue(key, parsed)) {
			value.setTextColor(0xFFFF7777);
			return;
		}
		// Closes the form only after the value is stored.
		creating = null;
		screen.rebuild();
	}

	private int pages() {
		// Rounds up, so 13 variables give 18 / 6 = 3 pages. An empty map still reports one page.
		return Math.max(1, (values().size() + 5) / 6);
	}

	@Override
	public boolean canClose() {
		return valid.values().stream().allMatch(Boolean::booleanValue);
	}

	@Override
	public void background(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		screen.base(graphics, BACKGROUND);
	}

	@Override
	public void foreground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Shows the page as one-based, such as "1/3".
		graphics.text(screen.fontRenderer(), page + 1 + "/" + pages(), screen.left() + 204, screen.top() + 25, 0xFF777777, false);
		for (int index = 0; index < visible.size(); index++) {
			String key = visible.get(index);
			// Cuts the key to 64 pixels of text so it fits the row.
			graphics.text(screen.fontRenderer(), screen.fontRenderer().plainSubstrByWidth(key, 64), screen.left() + 87, screen.top() + 82 + index * 28, 0xFFFFFFFF, false);
			graphics.text(screen.fontRenderer(), "=", screen.left() + 154, screen.top() + 82 + index * 28, 0xFFFFFFFF, false);
		}
		if (!canClose())
			graphics.text(screen.fontRenderer(), Component.translatable("gui.cytavo.panel.invalid_value"),
					screen.left() + 60, screen.top() + 242, 0xFFAA0000, false);
	}
}

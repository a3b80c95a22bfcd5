/*
 * Client screen for editing an elevator cabin's button panel: selecting a panel button, dragging
 * it to a new grid cell, adding or removing buttons, and editing a floor button's number, display
 * text and label through three text fields. Every change goes out as one
 * ElevatorCabinActionPayload via send, which stamps it with the cabin's configuration revision and
 * sets pending until containerTick sees that revision change. When it changes, containerTick
 * resets selection, drag and editability. The add menu is a modal overlay: while addMenu is set,
 * the fields are hidden and locked and clicks go to the kind list. The overlay closes itself ten
 * ticks after a kind is sent, and short tick counters drive the pressed-state highlights.
 */
package com.cytavo.client.gui;

import com.hbm.client.gui.InfoContainerScreen;
import com.hbm.packet.PacketWire;
import com.cytavo.blockentity.machine.elevator.ElevatorButton;
import com.cytavo.entity.logic.ElevatorCabinEntity;
import com.cytavo.inventory.container.ElevatorCabinMenu;
import com.cytavo.packet.ElevatorCabinActionPayload;
import com.cytavo.sound.CursedSounds;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;

public final class ElevatorCabinScreen extends InfoContainerScreen<ElevatorCabinMenu> {
	private static final Identifier TEXTURE = Identifier.parse("cytavo:textures/gui/elevators/cab_002.png");
	/**
	 * Fields are indexed 0 floor, 1 floor display, 2 label, matching fieldKey and the three
	 * confirm squares to their right; fieldTicks holds each confirm square's highlight countdown.
	 */
	private final EditBox[] fields = new EditBox[3];
	private final int[] fieldTicks = new int[3];
	/**
	 * Index into the cabin's button list, or -1 for none; select keeps the three fields in step
	 * with it.
	 */
	private int selection = -1;
	private int addTicks;
	private int removeTicks;
	/**
	 * Index of the kind chosen in the add menu while its Add request is in flight, or -1;
	 * addSelectionTicks counts up from that choice until the menu closes.
	 */
	private int addSelection = -1;
	private int addSelectionTicks;
	private int dragX;
	private int dragY;
	private boolean addMenu;
	private boolean dragging;
	/**
	 * Set when a request is sent and cleared only when the cabin reports a new configuration
	 * revision, so at most one request is outstanding.
	 */
	private boolean pending;
	/**
	 * Starting at Long.MIN_VALUE makes the first tick with a cabin adopt its revision and reset
	 * the selection, unless the cabin reports that exact value.
	 */
	private long revision = Long.MIN_VALUE;

	public ElevatorCabinScreen(ElevatorCabinMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, 176, 173);
	}

	@Override
	protected void init() {
		// Field text is saved before super.init and restored into the new boxes, so running init
		// again, as on a resize, keeps unsent edits.
		String[] values = new String[3];
		for (int i = 0; i < fields.length; i++) {
			values[i] = fields[i] == null ? "" : fields[i].getValue();
		}
		super.init();
		for (int i = 0; i < fields.length; i++) {
			// Boxes are stacked 19 pixels apart, the same pitch as the confirm squares at 152,
			// 5+19*i; field 2 sits at y offset 11+38=49.
			EditBox box = new EditBox(this.font, this.leftPos+120, this.topPos+11+19*i, 29, 9, Component.translatable(fieldKey(i)));
			box.setBordered(false);
			box.setTextColor(0xFF5B_BC00);
			box.setTextColorUneditable(0xFF49_9500);
			box.setMaxLength(Short.MAX_VALUE);
			box.setValue(values[i]);
			fields[i] = addWidget(box);
		}
		// Reapplies the hidden or locked state to the fresh boxes in case init runs while the add
		// menu is open or a request is pending.
		editable();
	}

	private static String fieldKey(int i) {
		return switch(i) {
			case 0 -> "gui.cytavo.evcab.floor";
			case 1 -> "gui.cytavo.evcab.floordisplay";
			case 2 -> "gui.cytavo.evcab.label";
			default -> throw new IllegalArgumentException();
		};
	}

	private java.util.List<ElevatorButton> buttons() {
		ElevatorCabinEntity cabin = menu.cabin();
		return cabin==null ? List.of() : cabin.buttons();
	}

	/**
	 * Fields are hidden while the add menu covers the screen and read-only while a request is
	 * pending; opening the menu also drops focus so typing cannot reach a hidden box.
	 */
	private void editable() {
		for (EditBox box : fields) {
			if (box==null) continue;
			box.visible = !addMenu;
			box.setEditable(!pending && !addMenu);
			if (addMenu) box.setFocused(false);
		}
	}

	@Override
	protected void containerTick() {
		ElevatorCabinEntity cabin = menu.cabin();
		// A changed revision counts as the answer to the outstanding request, and selection and
		// drag state, which may hold stale indices into the button list, are discarded.
		if (cabin!=null&&cabin.configurationRevision()!=revision) {
			revision = cabin.configurationRevision();
			pending = false;
			dragging = false;
			select(-1);
			editable();
		}
		// Countdowns for the pressed highlights drawn in extractLabels, each started at 20 ticks.
		if (addTicks>0) addTicks--;
		if (removeTicks>0) removeTicks--;
		for (int i = 0; i < fieldTicks.length; i++) {
			if (fieldTicks[i]>0) --fieldTicks[i];
		}
		// Ten ticks after a kind is chosen the add menu closes on its own, so the highlighted
		// choice stays visible briefly.
		if (addSelection >= 0){
			addSelectionTicks++;
			if (addSelectionTicks>=10) {
				addMenu = false;
				addSelection = -1;
				addSelectionTicks = 0;
				editable();
			}
		}
	}

	/**
	 * Only FLOOR buttons carry editable data; selecting any other kind, or -1, blanks all three
	 * fields.
	 */
	private void select(final int index) {
		selection = index;
		java.util.List<ElevatorButton> buttons = buttons();
		if (index >= 0&&index < buttons.size()&&buttons.get(index).kind() == ElevatorButton.Kind.FLOOR) {
			final ElevatorButton button = buttons.get(index);
			fields[0].setValue(Integer.toString(button.floor()));
			// The display text comes from the cabin, keyed by the button's floor number, not from
			// the button itself.
			fields[1].setValue(menu.cabin().display(button.floor()));
			fields[2].setValue(button.label());
		} else {
			for (EditBox box : fields) {
				if (box != null) box.setValue("");
			}
		}
	}

	private boolean send(final ElevatorCabinActionPayload.Action action) {
		final ElevatorCabinEntity cabin = menu.cabin();
		// Refuses while a request is pending or when the local revision differs from the cabin's,
		// so a request is never built against an outdated button list; the revision travels in the
		// payload.
		if (cabin==null||pending||revision!=cabin.configurationRevision()) return false;
		PacketWire.sendToServer(new ElevatorCabinActionPayload(menu.containerId, cabin.getUUID(), revision, action));
		pending = true;
		editable();
		return true;
	}

	private void denied() {
		minecraft.getSoundManager().play(SimpleSoundInstance.forUI(CursedSounds.CLICK_INVALID.get(), 1));
	}

	/**
	 * Map panel grid cells to GUI pixels at 3 pixels per cell, x growing right from 89 and y
	 * growing upward from 77; cell (2,1) draws at (95,74).
	 */
	private static int buttonX(int x) {
		return 89+x*3;
	}

	private static int buttonY(int y) {
		return 77-y*3;
	}

	private boolean buttonHit(int x, int y, ElevatorButton button) {
		return checkClick(x, y, buttonX(button.x()), buttonY(button.y()), 6, 3);
	}

	private void drag(double x, double y) {
		// Converts the mouse position back to a grid cell, clamped to the signed byte range; 98
		// pixels right of leftPos gives (98-92)/3=2, and 72 pixels down gives round(6.5/3)=2.
		dragX = Math.clamp((int)(x-leftPos-92)/3, -128, 127);
		dragY = Math.clamp(Math.round((78.5f-(float)(y-topPos))/3f), -128, 127);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Only button index 1 is handled here; other buttons are swallowed while the add menu is
		// open and otherwise get the default handling.
		if (event.button() != 1) return addMenu||super.mouseClicked(event, doubleClick);
		final int x = (int)event.x();
		final int y = (int)event.y();
		if (addMenu) {
			// Kind rows are 80x13, 15 pixels apart from y 49, matching the overlay drawn in
			// extractRenderState; a row click only marks a choice if its Add request was actually
			// sent.
			if (addSelection < 0&&!pending) {
				for (int i = 0; i < ElevatorButton.Kind.values().length; i++) {
					if (checkClick(x, y, 48, 49+15*i, 80, 13)) {
						if (send(new ElevatorCabinActionPayload.Add(ElevatorButton.Kind.values()[i]))) {
							addSelection = i;
							playClick();
						}
						return true;
					}
				}
			}
			// A click outside the rows dismisses the menu, but not while a chosen kind is waiting
			// for its timed close.
			if (addSelection < 0) {
				addMenu = false;
				editable();
			}
			return true;
		}
		// While waiting for the server, panel clicks fall through to the default handling.
		if (pending) return super.mouseClicked(event, doubleClick);
		// The add button is ignored during its 20-tick highlight, which limits how quickly the
		// menu can be reopened.
		if (checkClick(x, y, 114, 62, 27, 13)&&addTicks==0) {
			addTicks = 20;
			addMenu = true;
			editable();
			setFocused(null);
			playClick();
			return true;
		}
		if (checkClick(x, y, 143, 62, 27, 13)) {
			// Remove needs a selection and a successful send; otherwise the invalid-click sound
			// plays.
			if (selection >= 0&&send(new ElevatorCabinActionPayload.Remove(selection))) {
				removeTicks = 20;
				playClick();
			} else denied();
			return true;
		}
		final java.util.List<ElevatorButton> buttons = buttons();
		for (int i = 0; i < buttons.size(); i++) {
			if (buttonHit(x, y, buttons.get(i))) {
				// Clicking the already selected button starts a drag from its current cell;
				// clicking another button only selects it.
				if (selection == i) {
					dragging = true;
					dragX = buttons.get(i).x();
					dragY = buttons.get(i).y();
				} else {
					select(i);
					minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.5f));
				}
				return true;
			}
		}
		for (int i = 0; i < 3; i++) {
			if (checkClick(x, y, 152, 5+19*i, 18, 18)) {
				// Each confirm square sends one field of the selected FLOOR button; a non-numeric
				// floor field plays the invalid sound and sends nothing.
				if (selection >= 0&&selection < buttons.size()&&buttons.get(selection).kind() == ElevatorButton.Kind.FLOOR) {
					final ElevatorCabinActionPayload.Action action = switch(i) {
						case 0 -> {
							try {
								yield new ElevatorCabinActionPayload.Floor(selection, Integer.parseInt(fields[0].getValue()));
							} catch (NumberFormatException invalid) {
								denied();
								yield null;
							}
						}
						case 1 -> new ElevatorCabinActionPayload.Display(selection, fields[1].getValue());
						case 2 -> new ElevatorCabinActionPayload.Label(selection, fields[2].getValue());
						default -> throw new AssertionError();
					};
					// null marks a parse failure that denied has already reported.
					if (action == null) return true;
					if (send(action)) {
						fieldTicks[i] = 20;
						playClick();
					}
				} else denied();
				return true;
			}
		}
		// Clicks on a text field keep the selection so its text can be edited; a click anywhere
		// else clears the selection and the fields.
		for (EditBox box : fields) {
			if (box.isMouseOver(event.x(), event.y())) return super.mouseClicked(event, doubleClick);
		}
		select(-1);
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		if (dragging&&event.button() == 1) {
			drag(event.x(), event.y());
			return true;
		}
		return addMenu||super.mouseDragged(event, dx, dy);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		// Dropping ends the drag and requests a Move to the final cell; once dragging is false,
		// drawing uses the stored position again.
		if (dragging&&event.button() == 1) {
			drag(event.x(), event.y());
			dragging = false;
			send(new ElevatorCabinActionPayload.Move(selection, dragX, dragY));
			return true;
		}
		return addMenu||super.mouseReleased(event);
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		// Coordinates are relative to the GUI origin, and the later blits lay highlight sprites
		// from the same texture over the background.
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 0, 0, 0, 0, 176, 173, 256, 256);
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].isFocused()) graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 116, 7+19*i, 188, 39, 32, 14, 256, 256);
			if (fieldTicks[i] > 0) graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 152, 5+19*i, 230, 26, 18, 18, 256, 256);
		}
		if (addTicks > 0) graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 114, 62, 176, 26, 27, 13, 256, 256);
		if (removeTicks > 0) graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 143, 62, 203, 26, 27, 13, 256, 256);
		final java.util.List<ElevatorButton> buttons = buttons();
		for (int i = 0; i < buttons.size(); i++) {
			final ElevatorButton button = buttons.get(i);
			// The dragged button is drawn at the live drag cell rather than its stored position,
			// and the selected button uses the sprite 6 pixels to the right.
			final int x = dragging&&i == selection ? dragX : button.x();
			final int y = dragging&&i == selection ? dragY : button.y();
			graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, buttonX(x), buttonY(y), 176+(i == selection ? 6 : 0), 39, 6, 3, 256, 256);
		}
	}

	@Override
	public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partial) {
		super.extractRenderState(graphics, mouseX, mouseY, partial);
		// Without the add menu only the text fields need drawing; the menu is drawn on the next
		// stratum so it sits above the screen contents.
		if (!addMenu) {
			for (EditBox box : fields) {
				box.extractRenderState(graphics, mouseX, mouseY, partial);
			}
			return;
		}
		graphics.nextStratum();
		graphics.pose().pushMatrix();
		graphics.pose().translate(leftPos, topPos);
		// A translucent black wash covers the whole GUI, then each button kind gets a row, the
		// chosen row taking the second sprite row.
		graphics.fill(0, 0, 176, 173, 0x90000000);
		for (int i = 0; i < ElevatorButton.Kind.values().length; i++) {
			final int y = 49+15*i;
			graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 48, y, 176, i == addSelection ? 13 : 0, 80, 13, 256, 256);
			final MutableComponent name = Component.translatable("gui.cytavo.evcab.kind."+ElevatorButton.Kind.values()[i].name().toLowerCase(Locale.ROOT));
			graphics.text(this.font, name, 88-this.font.width(name)/2, y+3, 0xFF40_4040, false);
		}
		graphics.pose().popMatrix();
	}

	@Override
	protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		// No tooltips while the add overlay is open or a button is being dragged.
		if (addMenu||dragging) return;
		super.extractTooltip(graphics, mouseX, mouseY);
		for (int i = 0; i < 3; i++) {
			if (checkClick(mouseX, mouseY, 152, 5+19*i, 18, 18)) {
				graphics.setTooltipForNextFrame(this.font, Component.translatable(fieldKey(i)), mouseX, mouseY);
			}
		}
		if (checkClick(mouseX, mouseY, 114, 62, 27, 13)) graphics.setTooltipForNextFrame(this.font, Component.translatable("gui.cytavo.evcab.add"), mouseX, mouseY);
		if (checkClick(mouseX, mouseY, 143, 62, 27, 13)) graphics.setTooltipForNextFrame(this.font, Component.translatable("gui.cytavo.evcab.rm"), mouseX, mouseY);
		for (ElevatorButton button : buttons()) {
			if (buttonHit(mouseX, mouseY, button)) {
				// FLOOR buttons show their own label text; other kinds show their translated kind
				// name.
				graphics.setTooltipForNextFrame(this.font, button.kind()==ElevatorButton.Kind.FLOOR ? Component.literal(button.label()) : Component.translatable("gui.cytavo.evcab.kind."+button.kind().name().toLowerCase(Locale.ROOT)), mouseX, mouseY);
			}
		}
	}

	@Override
	public void removed() {
		// Drops any drag in progress when the screen is removed; no Move is sent for it.
		dragging = false;
		super.removed();
	}
}

/*
 * Edits the ordered rule list of a regex filter block with one screen class in two layouts: a
 * scrolling list with toggle, edit and add buttons, and a one-line editor for a new or existing
 * rule. Changing layout builds a new instance on the same menu, and menu.editing tells every
 * method which layout is active. Each action is sent to the server as a payload, and further
 * actions are blocked until containerTick sees the menu's response counter change. The screen also
 * follows the block entity's revision so it can find the edited rule again and keep the scroll in
 * range.
 */
package com.cytavo.client.gui;

import com.hbm.client.gui.InfoContainerScreen;
import com.hbm.packet.PacketWire;
import com.cytavo.blockentity.machine.RegexFilterBlockEntity;
import com.cytavo.blockentity.machine.RegexFilterRule;
import com.cytavo.blockentity.machine.RegexFilterSyntax;
import com.cytavo.inventory.container.RegexFilterMenu;
import com.cytavo.packet.RegexFilterActionPayload;
import com.cytavo.sound.CursedSounds;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Inventory;

@SuppressWarnings("SameParameterValue")
public final class RegexFilterScreen extends InfoContainerScreen<RegexFilterMenu> {
	private static final Identifier TEXTURE = Identifier.parse("cytavo:textures/gui/regex_filter.png");
	/**
	 * Uses the same codes as the private constructor; it can change later when containerTick finds
	 * the edited rule at a new index.
	 */
	private int selected = -1;
	private int scroll;
	/**
	 * Last block entity revision this screen has acted on; it is sent with each request so the
	 * server can tell what list state the request was based on.
	 */
	private int observedRevision;
	private int requestRevision;
	/**
	 * Menu response counter at send time; the reply counts as arrived once menu.response() differs
	 * from it.
	 */
	private int requestResponse;
	private boolean pending;
	private boolean dragging;
	/**
	 * Set just before replacing this screen so that removed() skips the superclass teardown for
	 * the menu the new screen keeps using.
	 */
	private boolean switching;
	private RegexFilterRule.Mode mode = RegexFilterRule.Mode.RESOURCE_ID;
	private final Inventory inventory;
	/**
	 * Captured at construction so the rule can be found again by identity after other edits shift
	 * its index; null when adding or in the list layout.
	 */
	private final RegexFilterRule editedRule;
	private EditBox field;
	private RegexFilterBlockEntity.Refusal validation = RegexFilterBlockEntity.Refusal.NONE;

	public RegexFilterScreen(RegexFilterMenu menu, Inventory inventory, Component title) {
		this(menu, inventory, title, -2);
	}
	// selected: -2 shows the rule list, -1 edits a new rule, otherwise edits the rule at that index
	private RegexFilterScreen(RegexFilterMenu menu, Inventory inventory, Component title, int selected) {
		// The list layout is 185 pixels tall with the player inventory; the editor is only the
		// 41-pixel strip with the text field.
		super(menu, inventory, title, 176, selected == -2 ? 185 : 41);
		this.inventory = inventory;
		editedRule = selected >= 0 ? menu.blockEntity().rules().get(selected) : null;
		this.selected = selected;
		// The flag lives on the shared menu, so it must match the layout of whichever instance is
		// current.
		menu.editing = selected != -2;
		mode = selected < 0 ? RegexFilterRule.Mode.RESOURCE_ID : menu.blockEntity().rules().get(selected).mode();
		titleLabelY = 5;
		inventoryLabelY = 91;
		observedRevision = menu.blockEntity().revision();
	}
	@Override
	protected void init() {
		super.init();
		if (menu.editing) {
			field = addWidget(new EditBox(font, leftPos+12, topPos+22, 109, 10, Component.translatable("gui.cytavo.regex_filter.expression")));
			field.setBordered(false);
			field.setMaxLength(50);
			field.setTextColor(0xFF5BBC00);
			field.setTextColorUneditable(0xFF499500);
			field.setResponder(this::validate);
			// The bounds check covers a list that shrank between constructing the screen and init.
			if (selected >= 0 && selected < menu.blockEntity().rules().size())
				field.setValue(menu.blockEntity().rules().get(selected).expression());
		}
	}
	private void edit(int index) {
		switching = true;
		RegexFilterScreen editor = new RegexFilterScreen(menu, inventory, title, index);
		editor.scroll = scroll;
		switchScreen(editor);
	}
	private void main() {
		switching = true;
		RegexFilterScreen main = new RegexFilterScreen(menu, inventory, title);
		// A list that shrank while editing could leave the old offset past the end, so it is
		// clamped before reuse.
		main.scroll = Math.clamp(scroll, 0, maxScroll());
		switchScreen(main);
	}
	private void switchScreen(RegexFilterScreen screen) {
		minecraft.gui.setScreen(screen);
	}
	@Override
	public void removed() {
		if (!switching)
			super.removed();
	}
	private boolean shift() {
		return InputConstants.isKeyDown(InputConstants.KEY_LSHIFT) ||
			InputConstants.isKeyDown(InputConstants.KEY_RSHIFT);
	}
	private int maxScroll() {
		// Three rows are visible and one extra row after the last rule holds the add button, so
		// size+1 rows minus 3; with 5 rules the maximum is 3, showing rows 3 to 5 with the add
		// button last.
		return Math.max(0, menu.blockEntity().rules().size()-2);
	}
	/**
	 * Checks the text by building a throwaway rule in the current mode; the result drives the text
	 * colour, the save button and the refusal line.
	 */
	private void validate(String expression) {
		try {
			new RegexFilterRule(mode, expression, false);
			validation = RegexFilterBlockEntity.Refusal.NONE;
		} catch (RegexFilterSyntax.Refused limit) {
			validation = RegexFilterBlockEntity.Refusal.WORK_LIMIT;
		} catch (IllegalArgumentException invalid) {
			validation = RegexFilterBlockEntity.Refusal.INVALID;
		}
	}
	private boolean valid() {
		return validation == RegexFilterBlockEntity.Refusal.NONE;
	}
	private void denied() {
		minecraft.getSoundManager().play(SimpleSoundInstance.forUI((SoundEvent) CursedSounds.CLICK_INVALID.get(), 1));
	}
	private void submit(RegexFilterActionPayload.Action action, int index) {
		// Only one request may be in flight; the tick handler clears pending when the reply
		// arrives.
		if (pending)
			return;
		requestResponse = menu.response();
		// The revision is saved so containerTick can tell whether a successful reply has already
		// brought the updated list to the client.
		requestRevision = observedRevision;
		PacketWire.sendToServer(new RegexFilterActionPayload(
			menu.containerId, menu.blockEntity().getBlockPos(), observedRevision,
			action, index, mode, field == null ? "" : field.getValue()));
		pending = true;
	}
	@Override
	protected void containerTick() {
		int revision = menu.blockEntity().revision();
		// Stays in this branch when nothing is pending, when no reply has arrived yet, or when a
		// success has arrived but the revision has not yet moved past the one the request was
		// based on.
		if (!pending || menu.response() == requestResponse ||
			menu.responseRefusal() == RegexFilterBlockEntity.Refusal.NONE &&
			revision == requestRevision) {
			if (revision != observedRevision) {
				observedRevision = revision;
				// Re-indexes the edited rule only when no request is pending. If another change
				// removed the rule, the screen falls back to the list.
				if (menu.editing && !pending && editedRule != null) {
					int found = -1;
					for (int index = 0; index < menu.blockEntity().rules().size(); index++)
						if (editedRule.sameIdentity(menu.blockEntity().rules().get(index))) {
							found = index;
							break;
						}
					if (found < 0)
						main();
					else selected = found;
				}
				scroll = Math.clamp(scroll, 0, maxScroll());
			}
			return;
		}
		// A reply has arrived. Success leaves the editor. Any refusal plays the error sound, and a
		// STALE refusal also leaves the editor because its view of the list is out of date.
		pending = false;
		RegexFilterBlockEntity.Refusal result = menu.responseRefusal();
		if (result == RegexFilterBlockEntity.Refusal.NONE) {
			if (menu.editing)
				main();
		} else {
			denied();
			if (result == RegexFilterBlockEntity.Refusal.STALE && menu.editing)
				main();
		}
		observedRevision = revision;
	}
	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Only button 1 presses are handled here, and none while a request is pending; everything
		// else goes to the superclass.
		if (event.button() != 1 || pending)
			return super.mouseClicked(event, doubleClick);
		int mouseX = (int)event.x();
		int mouseY = (int)event.y();
		if (menu.editing) {
			if (checkClick(mouseX, mouseY, 132, 16, 18, 18)) {
				// Cycles through the first three modes and re-validates, since the same text can
				// be valid in one mode and not another.
				mode = RegexFilterRule.Mode.values()[(mode.ordinal()+1)%3];
				validate(field.getValue());
				playClick();
				return true;
			}
			if (checkClick(mouseX, mouseY, 151, 16, 18, 18)) {
				// Holding shift turns the save button into delete, and only for an existing rule;
				// an invalid expression only plays the error sound.
				if (selected >= 0 && shift()) {
					playClick();
					submit(RegexFilterActionPayload.Action.DELETE, selected);
				}
				else if (valid()) {
					playClick();
					submit(selected < 0 ? RegexFilterActionPayload.Action.ADD : RegexFilterActionPayload.Action.UPDATE, selected);
				}
				else denied();
				return true;
			}
		} else {
			if (checkClick(mouseX, mouseY, 156, 17, 12, 52)) {
				dragging = true;
				drag(mouseY);
				return true;
			}
			// Checks the three visible rows. The row just past the last rule is the add button.
			for (int row = 0; row < 3; row++) {
				int index = scroll+row;
				int dy = 18*row;
				if (index < menu.blockEntity().rules().size()) {
					if (checkClick(mouseX, mouseY, 122, 19+dy, 10, 12)) {
						playClick();
						submit(RegexFilterActionPayload.Action.TOGGLE, index);
						return true;
					}
					if (checkClick(mouseX, mouseY, 133, 18+dy, 14, 14)) {
						playClick();
						edit(index);
						return true;
					}
				} else if (index == menu.blockEntity().rules().size() && checkClick(mouseX, mouseY, 86, 18+dy, 14, 14)) {
					playClick();
					edit(-1);
					return true;
				}
			}
		}
		return super.mouseClicked(event, doubleClick);
	}
	private void drag(double y) {
		// The track starts at y 17 and the 15-pixel thumb can travel 37 pixels, so the thumb
		// centre is offset by 7.5 and the fraction is rounded to a row. Example: maxScroll 4 with
		// the mouse 43 pixels below topPos gives (43-24.5)/37 = 0.5, then 0.5*4+0.5 = 2.5, which
		// truncates to 2.
		scroll = Math.clamp((int)(Math.clamp((y-topPos-17-7.5)/37, 0, 1)*maxScroll()+0.5), 0, maxScroll());
	}
	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		if (dragging) {
			drag(event.y());
			return true;
		}
		return super.mouseDragged(event, dx, dy);
	}
	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		if (event.button() == 1) dragging = false;
		return super.mouseReleased(event);
	}
	@Override
	public boolean mouseScrolled(double x, double y, double sx, double sy) {
		if (!menu.editing && maxScroll() > 0) {
			// Each wheel notch moves one row, opposite to the wheel direction, and stays within 0
			// to maxScroll.
			scroll = Math.clamp(scroll-(int)Math.signum(sy), 0, maxScroll());
			return true;
		}
		return super.mouseScrolled(x, y, sx, sy);
	}
	@Override
	public boolean keyPressed(KeyEvent event) {
		// Escape or Enter in a focused field only removes focus, so typing is ended without
		// leaving the editor.
		if (menu.editing && field.isFocused() && (event.isEscape() || event.key() == InputConstants.KEY_RETURN || event.key() == InputConstants.KEY_NUMPADENTER)) {
			setFocused(null);
			return true;
		}
		if (menu.editing && event.isEscape()) {
			// Escape returns to the list, except while a request is pending.
			if (!pending) main();
			return true;
		}
		return super.keyPressed(event);
	}
	@Override
	public void onClose() {
		if (menu.editing) {
			if (!pending) main();
		} else super.onClose();
	}
	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		image(graphics, 0, 0, 0, menu.editing ? 203 : 0, 176, imageHeight, -1);
		graphics.text(font, title, 88-font.width(title)/2, 5, 0xFF404040, false);
		if (menu.editing) {
			if (field.isFocused())
				image(graphics, 8, 18, 136, 185, 117, 14, -1);
			boolean delete = selected >= 0 && shift();
			image(graphics, 132, 16, 200, mode.ordinal()*18, 18, 18, checkClick(mouseX, mouseY, 132, 16, 18, 18) ? 0xFFE5E5E5 : -1);
			image(graphics, 151, 16, delete ? 194 : 176, 219, 18, 18, checkClick(mouseX, mouseY, 151, 16, 18, 18) ? 0xFFE5E5E5 : -1);
			boolean valid = valid();
			field.setTextColor(valid ? 0xFF5BBC00 : 0xFFD84747);
			field.setTextColorUneditable(valid ? 0xFF499500 : 0xFFA33A3A);
			if (checkClick(mouseX, mouseY, 132, 16, 18, 18))
				tooltip(graphics, mouseX, mouseY, Component.translatable(
					"gui.cytavo.regex_filter.config.filter",
					Component.translatable("gui.cytavo.regex_filter.filter."+(mode == RegexFilterRule.Mode.ORE_DICT ? "ITEM_TAG" : mode.name()))));
			if (checkClick(mouseX, mouseY, 151, 16, 18, 18))
				tooltip(graphics, mouseX, mouseY,
					Component.translatable("gui.cytavo.regex_filter.config."+(delete ? "delete" : "save")),
					Component.translatable("gui.cytavo.regex_filter.config.shift"));
		} else {
			graphics.text(font, playerInventoryTitle, 8, 91, 0xFF404040, false);
			int max = maxScroll();
			// Thumb offset is 37*scroll/max pixels. The other texture column is used when the list
			// cannot scroll, which also avoids dividing by zero.
			image(graphics, 156, 17+(max > 0 ? (int)(37d*scroll/max) : 0), max > 0 ? 176 : 188, 0, 12, 15, -1);
			for (int row = 0; row < 3; row++) {
				int index = scroll+row;
				int dy = 18*row;
				if (index < menu.blockEntity().rules().size()) {
					RegexFilterRule rule = menu.blockEntity().rules().get(index);
					image(graphics, 37, 16+dy, 0, 185, 112, 18, -1);
					String text = rule.expression();
					// Expressions wider than 88 pixels are cut one character at a time so the kept
					// text plus "..." stays within 77 pixels.
					if (font.width(text) > 88) {
						StringBuilder truncated = new StringBuilder();
						for (char value : text.toCharArray())
							if (font.width(truncated.toString()+value)+font.width("...") > 77) {
								truncated.append("...");
								break;
							} else truncated.append(value);
						text = truncated.toString();
					}
					graphics.text(font, Component.literal(text), 42, 21+dy, 0xFFA6A6A6, true);
					boolean hover = checkClick(mouseX, mouseY, 122, 19+dy, 10, 12);
					// Blacklist toggles are tinted black and whitelist toggles keep the texture
					// colour, each slightly lighter when hovered.
					image(graphics, 122, 19+dy, 112, 185, 10, 12, rule.blacklist() ? (hover ? 0xFF191919 : 0xFF000000) : (hover ? 0xFFE5E5E5 : -1));
					image(graphics, 133, 18+dy, 225, 171, 14, 14, checkClick(mouseX, mouseY, 133, 18+dy, 14, 14) ? 0xFFE5E5E5 : -1);
					if (hover)
						tooltip(graphics, mouseX, mouseY, Component.translatable("gui.cytavo.regex_filter.main."+(rule.blacklist() ? "blacklist" : "whitelist")));
					if (checkClick(mouseX, mouseY, 133, 18+dy, 14, 14))
						tooltip(graphics, mouseX, mouseY, Component.translatable("gui.cytavo.regex_filter.main.edit"));
				}
				else if (index == menu.blockEntity().rules().size()) {
					image(graphics, 86, 18+dy, 239, 171, 14, 14, checkClick(mouseX, mouseY, 86, 18+dy, 14, 14) ? 0xFFE5E5E5 : -1);
					if (checkClick(mouseX, mouseY, 86, 18+dy, 14, 14))
						tooltip(graphics, mouseX, mouseY, Component.translatable("gui.cytavo.regex_filter.main.add"));
				}
			}
		}
		// In the editor, a local validation error takes precedence over the server's last refusal,
		// which is shown otherwise.
		RegexFilterBlockEntity.Refusal refusal = menu.editing && validation != RegexFilterBlockEntity.Refusal.NONE ? validation : menu.refusal();
		if (refusal != RegexFilterBlockEntity.Refusal.NONE) {
			MutableComponent message = Component.translatable("gui.cytavo.regex_filter.refusal."+refusal.name());
			// The message is centred just below the image.
			graphics.text(font, message, 88-font.width(message)/2, imageHeight+3, 0xFFD84747, false);
		}
	}
	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
		super.extractRenderState(graphics, mouseX, mouseY, partial);
		// The field is added with addWidget only, so it must be drawn here explicitly.
		if (menu.editing) field.extractRenderState(graphics, mouseX, mouseY, partial);
	}
	private void image(GuiGraphicsExtractor graphics, int x, int y, int u, int v, int w, int h, int color) {
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y, u, v, w, h, 256, 256, color);
	}
	private void tooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY, Component... text) {
		graphics.setComponentTooltipForNextFrame(font, List.of(text), mouseX, mouseY);
	}
}

/*
 * Shows the menu's history newest first. Each tick the screen compares the menu revision with the
 * one its widgets were built for and calls rebuild when they differ; rebuild also runs on init and
 * on scrolling. rebuild makes one dismiss button per visible row. extractLabels and extractTooltip
 * recompute the same reversed list and use the same scroll and row geometry, so text, tooltips and
 * buttons stay aligned. A revision below zero means no view has arrived yet.
 */
package com.cytavo.client.gui;

import com.hbm.packet.PacketWire;
import com.cytavo.inventory.container.AdvisorMenu;
import com.cytavo.items.special.AdvisorHistoryEntry;
import com.cytavo.packet.AdvisorDismissPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * The advisor's warning history, newest first, as the server last sent it. Each entry can be
 * dismissed; the request names the history revision this screen shows, and the server answers
 * with a fresh view.
 */
public final class AdvisorScreen extends AbstractContainerScreen<AdvisorMenu> {
	private static final Identifier TEXTURE = Identifier.parse("cytavo:textures/gui/advisor.png");
	private static final int TOP = 18;
	private static final int ROW = 20;
	/**
	 * Six rows of 20 pixels each, starting 18 pixels below the top of the panel.
	 */
	private static final int ROWS = 6;

	/** Index of the first shown entry in the newest-first list. */
	private int scroll;
	/** The menu revision the widgets were built for. */
	private long shown = Long.MIN_VALUE;

	public AdvisorScreen(AdvisorMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, 176, 166);
	}

	@Override
	protected void init() {
		super.init();
		rebuild();
	}

	@Override
	protected void containerTick() {
		super.containerTick();
		if (shown != menu.revision()) rebuild();
	}

	/** The history with the newest entry first. */
	private List<AdvisorHistoryEntry> entries() {
		// The menu keeps the history oldest first; reversed() gives a newest-first view without
		// copying.
		return menu.history().reversed();
	}

	private void rebuild() {
		clearWidgets();
		shown = menu.revision();
		List<AdvisorHistoryEntry> entries = entries();
		// Keeps scroll within the list: with 10 entries the largest allowed value is 4, so the
		// last six are shown. A list of six or fewer forces it to 0.
		scroll = Math.clamp(scroll, 0, Math.max(0, entries.size() - ROWS));
		// Nothing can be dismissed before the first view has arrived.
		if (shown < 0) return;
		for (int row = 0; row < ROWS && scroll + row < entries.size(); row++) {
			// The entry id and the revision are captured when the button is built, so a click
			// names the view that was on screen, even if a newer one is on its way.
			long id = entries.get(scroll + row).id();
			long revision = shown;
			addRenderableWidget(Button.builder(Component.literal("x"),
					button -> PacketWire.sendToServer(new AdvisorDismissPayload(menu.containerId, revision, id)))
				.bounds(leftPos + 154, topPos + TOP + row * ROW + 3, 14, 14).build());
		}
	}

	@Override
	public boolean mouseScrolled(double x, double y, double dx, double dy) {
		int entries = entries().size();
		// One row per wheel notch: scrolling up (positive dy) moves toward the newest entries. The
		// event is always reported as handled.
		int next = Math.clamp(scroll - (int) Math.signum(dy), 0, Math.max(0, entries - ROWS));
		if (next != scroll) {
			scroll = next;
			rebuild();
		}
		return true;
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractBackground(graphics, mouseX, mouseY, partialTick);
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		graphics.text(font, title, 8, 6, 0xFF404040, false);
		List<AdvisorHistoryEntry> entries = entries();
		if (menu.revision() < 0) {
			graphics.text(font, Component.translatable("gui.cytavo.advisor.loading"), 8, TOP + 4, 0xFF777777, false);
			return;
		}
		if (entries.isEmpty()) {
			graphics.text(font, Component.translatable("gui.cytavo.advisor.empty"), 8, TOP + 4, 0xFF777777, false);
			return;
		}
		for (int row = 0; row < ROWS && scroll + row < entries.size(); row++) {
			AdvisorHistoryEntry entry = entries.get(scroll + row);
			int y = TOP + row * ROW;
			graphics.text(font, entry.warning().title(), 8, y + 2, 0xFFFFAA00, false);
			// Only the first line of the message fits the row; the full text is in the tooltip.
			String message = entry.warning().message().getString().split("\n", 2)[0];
			// The line is cut to 280 pixels of plain text before it is drawn at scale 0.5.
			NodeDraw.text(graphics, font, Component.literal(font.plainSubstrByWidth(message, 280)), 8, y + 12, 0.5F, 0xFF404040);
		}
		// The footer appears only when the history does not fit in six rows, and shows the first
		// visible position out of the total.
		if (entries.size() > ROWS)
			graphics.text(font, Component.translatable("gui.cytavo.advisor.scroll", scroll + 1, entries.size()),
				8, TOP + ROWS * ROW + 2, 0xFF777777, false);
	}

	@Override
	protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		super.extractTooltip(graphics, mouseX, mouseY);
		List<AdvisorHistoryEntry> entries = entries();
		// Hovered row from the mouse's height; the bounds check rejects points above the list. The
		// x range stops at 150, before the dismiss buttons at 154.
		int row = (mouseY - topPos - TOP) / ROW;
		if (mouseX >= leftPos + 8 && mouseX < leftPos + 150 && mouseY >= topPos + TOP && row < ROWS && scroll + row < entries.size())
			graphics.setTooltipForNextFrame(font, entries.get(scroll + row).warning().message(), mouseX, mouseY);
	}
}

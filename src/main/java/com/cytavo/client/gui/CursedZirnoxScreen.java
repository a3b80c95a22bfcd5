/*
 * Draws the reactor each frame from the menu's block entity, read both as the base Zirnox entity
 * for its tanks and, through a cast, as CursedZirnox for rods, dials, valve and compression.
 * Clicks on the rod bar, the compression selector and the valve become control payloads made of
 * the container id, an action and a value. The screen never changes reactor state itself, and each
 * frame it redraws whatever the client's entity holds. Drawing, tooltips and click checks use the
 * same panel rectangles, so moving a control means changing all three together.
 */
package com.cytavo.client.gui;

import com.hbm.blockentity.machine.ReactorZirnoxBlockEntity;
import com.hbm.client.gui.InfoContainerScreen;
import com.hbm.packet.PacketWire;
import com.cytavo.blockentity.machine.CursedZirnox;
import com.cytavo.inventory.container.CursedZirnoxMenu;
import com.cytavo.packet.CursedZirnoxControlPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * The addon's Zirnox screen: the 24 fuel channels, the carbon dioxide, water and steam tanks, the
 * pressure and hull temperature dials, the control rod bar (a click sets how far the rods are
 * withdrawn), the steam compression selector and the vent valve.
 */
public final class CursedZirnoxScreen extends InfoContainerScreen<CursedZirnoxMenu> {
	private static final Identifier TEXTURE = Identifier.parse("cytavo:textures/gui/reactors/gui_zirnox.png");
	/** The rod bar: withdrawal 0 at the bottom, 100 at the top. */
	private static final int RODS_X = 30, RODS_Y = 18, RODS_W = 10, RODS_H = 94;
	/** Largest dial and valve positions the reactor animates to. */
	private static final float DIAL = 100F;
	private static final float VALVE = 20F;
	/** The dials sweep 270 degrees clockwise from the lower left. */
	private static final double DIAL_START = Math.toRadians(135D);
	private static final double DIAL_SWEEP = Math.toRadians(270D);

	public CursedZirnoxScreen(CursedZirnoxMenu menu, Inventory inventory, Component title) {
		// The 216 by 243 panel matches the region blitted from the 256 by 256 sheet in
		// extractLabels.
		super(menu, inventory, title, 216, 243);
		// The player inventory starts at (27, 161).
		inventoryLabelX = 27;
		inventoryLabelY = 150;
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		ReactorZirnoxBlockEntity reactor = menu.blockEntity();
		// The entity must implement CursedZirnox at run time, or this cast throws
		// ClassCastException.
		CursedZirnox state = (CursedZirnox) (Object) reactor;
		// The panel texture is blitted here at 0, 0 because label coordinates are already relative
		// to the panel.
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 0, 0, 0, 0, imageWidth, imageHeight, 256, 256);
		drawFluidBar(graphics, 6, 18, 16, 58, reactor.carbonDioxide);
		drawFluidBar(graphics, 193, 18, 16, 58, reactor.water);
		drawFluidBar(graphics, 172, 18, 16, 58, reactor.steam);
		// The rods as they are, with a mark where they are heading.
		int rods = RODS_H * state.cursed$rods() / 100;
		// The height comes from integer division: rods 50 gives 94 * 50 / 100 = 47 px, drawn from
		// y 65 down to 112, while rods 1 gives 0 px and is skipped.
		if (rods > 0)
			graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, RODS_X, RODS_Y + RODS_H - rods, 216, RODS_H - rods, RODS_W, rods, 256, 256);
		// Target 100 puts the one-pixel mark at y 18 and target 0 puts it at y 112, and the mark
		// sticks out 2 px on each side of the bar.
		int target = RODS_Y + RODS_H - RODS_H * state.cursed$rodsTarget() / 100;
		graphics.fill(RODS_X - 2, target, RODS_X + RODS_W + 2, target + 1, 0xFFFFAA00);
		// Compression picks one of four steam grades; the selector shows the current one.
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 172, 80, 226, state.cursed$compression() * 18, 18, 18, 256, 256);
		// The valve wheel turns a quarter as it opens.
		float valve = state.cursed$valveLevel() / VALVE;
		// Closed, the handle points at 45 degrees, down and right because screen y grows downward;
		// fully open it points at 135 degrees. It is centred on the 18 px valve button at (172,
		// 100) that clicks and tooltips use, and it turns red when open.
		handle(graphics, 181, 109, (float) (Math.PI / 4 + valve * Math.PI / 2), 7F, state.cursed$valveOpen() ? 0xFFFF5555 : 0xFFAAAAAA);
		// Both needles are centred on the 24 px boxes at (16, 122) and (176, 122), whose tooltips
		// show pressure and hull temperature.
		needle(graphics, 28, 134, state.cursed$dialX() / DIAL, 0xFFFFAA00);
		needle(graphics, 188, 134, state.cursed$dialY() / DIAL, 0xFFFF3333);
		graphics.text(font, Component.translatable("gui.cytavo.zirnox.rods", state.cursed$rods()), 51, 136, 0xFF404040, false);
		// This is called last, so anything the parent draws lies over the texture blitted above.
		super.extractLabels(graphics, mouseX, mouseY);
	}

	private static void needle(GuiGraphicsExtractor graphics, int x, int y, float fraction, int color) {
		// The fraction is clamped to 0..1. At 0.5 the angle is 135 + 135 = 270 degrees, so the
		// needle points straight up.
		handle(graphics, x, y, (float) (DIAL_START + DIAL_SWEEP * Math.clamp(fraction, 0F, 1F)), 12F, color);
	}

	private static void handle(GuiGraphicsExtractor graphics, int x, int y, float angle, float length, int color) {
		// Because y points down, a growing angle turns the line clockwise from the positive x
		// axis.
		NodeDraw.line(graphics, x, y, x + (float) Math.cos(angle) * length, y + (float) Math.sin(angle) * length, 1F, color);
	}

	@Override
	protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		super.extractTooltip(graphics, mouseX, mouseY);
		ReactorZirnoxBlockEntity reactor = menu.blockEntity();
		CursedZirnox state = (CursedZirnox) (Object) reactor;
		drawFluidGaugeInfo(graphics, mouseX, mouseY, 6, 18, 16, 58, reactor.carbonDioxide);
		drawFluidGaugeInfo(graphics, mouseX, mouseY, 193, 18, 16, 58, reactor.water);
		drawFluidGaugeInfo(graphics, mouseX, mouseY, 172, 18, 16, 58, reactor.steam);
		// Each hover box uses the same rectangle as the control drawn in extractLabels.
		drawCustomInfoStat(graphics, mouseX, mouseY, RODS_X, RODS_Y, RODS_W, RODS_H, List.of(
			Component.translatable("gui.cytavo.zirnox.rods", state.cursed$rods()),
			Component.translatable("gui.cytavo.zirnox.rods_target", state.cursed$rodsTarget())));
		drawCustomInfoStat(graphics, mouseX, mouseY, 16, 122, 24, 24, List.of(
			Component.translatable("gui.cytavo.zirnox.pressure", String.format("%.1f", state.cursed$pressure()),
				String.format("%.0f", CursedZirnox.MAX_PRESSURE))));
		drawCustomInfoStat(graphics, mouseX, mouseY, 176, 122, 24, 24, List.of(
			Component.translatable("gui.cytavo.zirnox.hull", String.format("%.0f", state.cursed$hullTemperature()),
				String.format("%.0f", CursedZirnox.MELTING_POINT)),
			Component.translatable("gui.cytavo.zirnox.fuel_heat", String.format("%.0f", state.cursed$averageFuelHeat()))));
		drawCustomInfoStat(graphics, mouseX, mouseY, 172, 80, 18, 18, List.of(
			Component.translatable("gui.cytavo.zirnox.compression", state.cursed$compression())));
		drawCustomInfoStat(graphics, mouseX, mouseY, 172, 100, 18, 18, List.of(
			Component.translatable(state.cursed$valveOpen() ? "gui.cytavo.zirnox.valve.open" : "gui.cytavo.zirnox.valve.closed")));
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Event coordinates are screen coordinates, which is why the rod target below subtracts
		// topPos.
		int x = (int) event.x(), y = (int) event.y();
		CursedZirnox state = (CursedZirnox) (Object) menu.blockEntity();
		// A click at panel y 65 gives (18 + 94 - 65) * 100 / 94 = 50, so the rods head for 50. The
		// top row gives 100, and the clamp keeps every result within 0..100.
		if (event.button() == 0 && checkClick(x, y, RODS_X, RODS_Y, RODS_W, RODS_H)) {
			// The height clicked, from the bar's bottom, is the withdrawal to head for.
			int target = Math.clamp(Math.round((RODS_Y + RODS_H - (y - topPos)) * 100F / RODS_H), 0, 100);
			send(CursedZirnoxControlPayload.RODS, target);
			return true;
		}
		// Grades cycle 0, 1, 2, 3 and then wrap back to 0.
		if (event.button() == 0 && checkClick(x, y, 172, 80, 18, 18)) {
			// The reactor refuses a new grade while steam of the old one is left.
			send(CursedZirnoxControlPayload.COMPRESSION, (state.cursed$compression() + 1) % 4);
			return true;
		}
		if (event.button() == 0 && checkClick(x, y, 172, 100, 18, 18)) {
			// The new value comes from the client's view of the valve: 0 asks to close an open
			// valve and 1 asks to open a closed one.
			send(CursedZirnoxControlPayload.VALVE, state.cursed$valveOpen() ? 0 : 1);
			return true;
		}
		return super.mouseClicked(event, doubleClick);
	}

	/**
	 * Every control goes through here, so the click sound plays whether or not the server accepts
	 * the change.
	 */
	private void send(int action, int value) {
		PacketWire.sendToServer(new CursedZirnoxControlPayload(menu.containerId, action, value));
		playClick();
	}
}

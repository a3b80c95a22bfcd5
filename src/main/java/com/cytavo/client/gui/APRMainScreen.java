/*
 * Draws and drives the client-side control screen for an APR core, reading every value straight
 * from the menu's block entity each frame and sending player input back as packets or menu button
 * clicks. extractLabels paints the texture, bars, lever, digit readout and fluid tanks, and
 * extractTooltip adds hover text for the same rectangles. Clicks with button 1 on the lever start
 * a drag that mouseDragged continues and mouseReleased or removed ends. The page and dump buttons
 * send menu button ids 0, 1 and 2. Widgets for the selected chamber appear only while
 * chamberCount() is above zero.
 */
package com.cytavo.client.gui;

import com.hbm.client.gui.GUIElements;
import com.hbm.client.gui.InfoContainerScreen;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.inventory.fluid.trait.FluidTraitTooltip;
import com.hbm.packet.PacketWire;
import com.hbm.util.NumberFormatter;
import com.hbm.util.TooltipStyle;
import com.cytavo.blockentity.machine.apr.APRCoreBlockEntity;
import com.cytavo.client.FuzzyTankWidgets;
import com.cytavo.client.SludgeUnits;
import com.cytavo.client.render.APRGraph;
import com.cytavo.inventory.container.APRMainMenu;
import com.cytavo.packet.APRControlPayload;
import com.cytavo.sound.CursedSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class APRMainScreen extends InfoContainerScreen<APRMainMenu> {
	private static final Identifier TEXTURE = Identifier.parse("cytavo:textures/_integrated/machines/reactors/apr/gui_main.png");

	/**
	 * True from a button-1 press on the lever area until that button is released or the screen is
	 * removed; mouseDragged only moves the lever while this is set.
	 */
	private boolean draggingControl;
	/**
	 * Last control value sent to the server, so dragging over one value sends one packet; NaN
	 * compares unequal to every double, so the first value after a press is always sent.
	 */
	private double lastSent = Double.NaN;

	public APRMainScreen(APRMainMenu menu, Inventory inventory, Component title) {
		// 211 by 220 matches the background region blitted in extractLabels.
		super(menu, inventory, title, 211, 220);
		titleLabelY = 4;
		inventoryLabelX = 25;
		inventoryLabelY = 126;
	}

	/** Handle's X px from the track's left edge. */
	public static int leverOffset(double value) {
		// Maps the control range 10..100 linearly onto 0..33 px; for example 55 gives 45 / 90 * 33
		// = 16.5, truncated to 16.
		return (int) ((value - 10d) / 90d * 33d);
	}

	/** Converts a local mouse x to control's range. */
	public static double controlAt(double localX) {
		// Inverse of leverOffset with the track starting at local x 138 plus 2 px; for example
		// localX 156.5 gives 16.5 / 33 * 90 + 10 = 55, and anything past either end is clamped to
		// 10 or 100.
		return Math.clamp((localX - 138d - 2d) / 33d * 90d + 10d, 10d, 100d);
	}

	private void control(double mouseX) {
		// mouseX is screen space, so leftPos is subtracted to get the screen-local x that
		// controlAt expects.
		double value = controlAt(mouseX - leftPos);
		if (value != lastSent) {
			PacketWire.sendToServer(new APRControlPayload(menu.containerId, value));
			lastSent = value;
		}
	}

	/** Sound for an invalid click, e.g. "no next page". */
	private void denied() {
		minecraft.getSoundManager().play(SimpleSoundInstance.forUI(CursedSounds.CLICK_INVALID.get(), 1f));
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		APRCoreBlockEntity core = menu.blockEntity();
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 0, 0, 0f, 0f, 211, 220, 256, 256);
		// Particle bar: up to 52px wide
		int filled = core.particleCapacity() == 0 ? 0
			: (int) (52d * core.particles() / core.particleCapacity());
		if (filled > 0) graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 153, 96, 0f, 231f, filled, 16, 256, 256);

		APRGraph.draw(graphics, font, core);

		// Control lever: target position, then the current position drawn translucent.
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 138 + leverOffset(core.targetControl()), 59, 211f, 0f, 4, 19, 256, 256);
		// Same sprite as the target handle but tinted with alpha 0x66, so the current position
		// shows as a faint ghost while the target is solid.
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 138 + leverOffset(core.control()), 59, 211f, 0f, 4, 19, 256, 256, 0x66FF_FFFF);

		// Page navigation buttons: highlighted on hover, greyed out on the first/last page.
		if (checkClick(mouseX, mouseY, 65, 95, 18, 18)) graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 65, 95, 219f, 0f, 18, 18, 256, 256);
		if (checkClick(mouseX, mouseY, 83, 95, 18, 18)) graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 83, 95, 237f, 0f, 18, 18, 256, 256);
		// Grey tint marks the previous button as unusable on page 0, matching the check
		// mouseClicked makes before sending.
		if (core.page() <= 0) graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 65, 95, 65f, 95f, 18, 18, 256, 256, 0xFFBF_BFBF);
		// With no chambers, chamberCount() - 1 is -1, so the next button is greyed as well.
		if (core.page() >= core.chamberCount() - 1) graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 83, 95, 83f, 95f, 18, 18, 256, 256, 0xFFBF_BFBF);

		// Hull temperature bar, filled from the bottom
		int hull = Math.clamp((int) Math.ceil((core.hullTemperature()-20) * 52d / 1518), 0, 52);
		// Both the screen y and the texture v shift by the fill height, so the bar grows upward
		// from y 77 using the bottom part of the strip.
		if (hull > 0) graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 77, 77-hull, 215f, 52-hull, 4, hull, 256, 256);

		// Damage / integrity
		int damage = core.damage() * 126 / 600;
		if (damage > 0) graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 77, 80, 0f, 247f, damage, 2, 256, 256);

		// RPS (right-aligned) — each digit is 6px wide with a 1px gap to the next
		int rps = (int) Math.round(core.rotation());
		int x = 194;
		// Runs at least once so a value of 0 still draws one digit, then peels off the lowest
		// digit each pass; 123 draws 3 at x 194, 2 at 187 and 1 at 180, with the digit choosing a
		// 6 px column of the texture.
		for (boolean first = true; first || rps > 0; first = false, rps /= 10) {
			graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, 63, 6 * (rps % 10), 220f, 6, 11, 256, 256);
			x -= 7;
		}

		// Coolant and cold coolant
		drawFluidBar(graphics, 102, 25, 16, 52, core.coolant);
		drawFluidBar(graphics, 120, 25, 16, 52, core.coldCoolant);

		// Active chamber's tanks, only when there are chambers
		if (core.chamberCount() > 0) {
			drawFluidBar(graphics, 26, 25, 16, 52, core.chamberInput(core.page()));
			drawFluidBar(graphics, 44, 25, 16, 52, core.chamberOutput(core.page()));

			// Info panels
			drawInfoPanel(graphics, -16, 21, 16, 16, 2); // Hull temperature
			drawInfoPanel(graphics, -16, 37, 16, 16, 2); // Blanket temperature
			drawInfoPanel(graphics, -16, 53, 16, 16, 3); // RPS
		}

		// Called after the blits so the title and inventory labels are drawn over the background.
		super.extractLabels(graphics, mouseX, mouseY);
		graphics.text(font, Component.translatable("block.cytavo.apr_core.gui.output"), 138, 24, 0xFF40_4040, false);
		graphics.text(font, Component.translatable("block.cytavo.apr_core.gui.control"), 138, 51, 0xFF40_4040, false);
		graphics.text(font, Component.translatable("block.cytavo.apr_core.gui.rps"), 176, 51, 0xFF40_4040, false);
		Component power = Component.translatable("gui.cytavo.dfc.output_he",
			NumberFormatter.formatCompact(core.powerOutput() * 20L));
		// The output figure is multiplied by 20 as a long before formatting, and is right-aligned
		// so the text ends at x 202.
		graphics.text(font, power, 202 - font.width(power), 37, 0xFFD8_4EDB, false);
	}

	/** Formats a temperature for tooltips. */
	private Component temperature(double value) {
		return Component.translatable("desc.cytavo.msr.temperature", String.format(Locale.ROOT, "%.1f", value));
	}

	private List<Component> tankInfo(FluidTankNTM tank) {
		// A null tank type is replaced by Fluids.EMPTY so the display name and trait lookups
		// always get a fluid.
		Fluid type = tank.getTankType() == null ? Fluids.EMPTY : tank.getTankType();
		ArrayList<Component> result = new ArrayList<>();
		result.add(NTMFluidProperties.getDisplayName(type));
		result.add(SludgeUnits.enabled()
			? Component.translatable("gui.cytavo.units.house",
			SludgeUnits.millibucketsToHouses(tank.getFill()),
			SludgeUnits.millibucketsToHouses(tank.getMaxFill()))
			: Component.translatable("cytavo.gui.fluid_amount", tank.getFill(), tank.getMaxFill()));
		// The pressure line appears only for nonzero pressure, in red.
		if (tank.getPressure() != 0)
			result.add(Component.translatable("desc.gui.infoContainer.pressure", tank.getPressure())
				.withStyle(ChatFormatting.RED));
		FluidTraitTooltip.describe(type, result::add);
		return result;
	}

	private void tooltip(GuiGraphicsExtractor graphics, List<Component> lines, int x, int y) {
		graphics.setComponentTooltipForNextFrame(font, lines, x, y);
	}

	@Override
	protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		super.extractTooltip(graphics, mouseX, mouseY);
		APRCoreBlockEntity core = menu.blockEntity();

		// Register the tanks with the fuzzy tank widgets
		FuzzyTankWidgets fuzzy = (FuzzyTankWidgets)(Object)this;
		fuzzy.fuzzy$tank(102, 25, 16, 52, core.coolant.getFluid());
		fuzzy.fuzzy$tank(120, 25, 16, 52, core.coldCoolant.getFluid());
		if (core.chamberCount() > 0) {
			fuzzy.fuzzy$tank(26, 25, 16, 52, core.chamberInput(core.page()).getFluid());
			fuzzy.fuzzy$tank(44, 25, 16, 52, core.chamberOutput(core.page()).getFluid());
		}

		// Control lever
		if (checkClick(mouseX, mouseY, 138, 59, 37, 19))
			tooltip(graphics, List.of(Component.translatable("block.cytavo.apr_core.gui.control_value",
				(int) Math.ceil(core.targetControl()))), mouseX, mouseY);

		// Page info
		if (checkClick(mouseX, mouseY, 65, 95, 36, 18))
			tooltip(graphics, List.of(Component.translatable("block.cytavo.apr_core.gui.page",
				(core.page() + 1) + "/" + core.chamberCount())), mouseX, mouseY);

		// Particle bar
		if (checkClick(mouseX, mouseY, 153, 96, 52, 16))
			GUIElements.headedTooltip(graphics, font, List.of(
				Component.translatable("block.cytavo.apr_core.gui.ap"),
				Component.translatable("cytavo.gui.fluid_amount",
					(int) Math.ceil(core.particles()), core.particleCapacity())), mouseX, mouseY);

		// Coolant and cold coolant
		if (checkClick(mouseX, mouseY, 102, 25, 16, 52))
			tooltip(graphics, tankInfo(core.coolant), mouseX, mouseY);
		if (checkClick(mouseX, mouseY, 120, 25, 16, 52))
			tooltip(graphics, tankInfo(core.coldCoolant), mouseX, mouseY);
		// Every tooltip below, including the dump button, heat and damage, is skipped while there
		// are no chambers.
		if (core.chamberCount() == 0) return;

		// Active blanket
		if (checkClick(mouseX, mouseY, 26, 25, 16, 52))
			tooltip(graphics, tankInfo(core.chamberInput(core.page())), mouseX, mouseY);
		if (checkClick(mouseX, mouseY, 44, 25, 16, 52))
			tooltip(graphics, tankInfo(core.chamberOutput(core.page())), mouseX, mouseY);

		// Info panels
		drawCustomInfoStat(graphics, mouseX, mouseY, -16, 21, 16, 16, 0, 21,
			TooltipStyle.lines(Component.translatable("block.cytavo.apr_core.gui.tips.hullTemp")));
		drawCustomInfoStat(graphics, mouseX, mouseY, -16, 37, 16, 16, 0, 37,
			TooltipStyle.lines(Component.translatable("block.cytavo.apr_core.gui.tips.blanketTemp")));
		drawCustomInfoStat(graphics, mouseX, mouseY, -16, 53, 16, 16, 0, 53,
			TooltipStyle.lines(Component.translatable("block.cytavo.apr_core.gui.tips.rps")));

		// Dumping AP
		if (checkClick(mouseX, mouseY, 199, 124, 8, 8)) {
			boolean hot = false;
			// Any chamber whose blanket is above 100 degrees marks the core as hot; mouseClicked
			// repeats the same test.
			for (int chamber = 0; chamber < core.chamberCount(); chamber++) hot |= core.blanketTemperature(chamber) > 100d;
			// Reasons are checked in order: hot first, then an item in slot 0; only when both pass
			// is the capsule count shown, particles divided by 1000 and truncated, so 2500 shows
			// 2.
			MutableComponent reason = hot
				? Component.translatable("block.cytavo.apr_core.gui.void.hot").withStyle(ChatFormatting.RED)
				: !core.getItem(0).isEmpty()
					? Component.translatable("block.cytavo.apr_core.gui.void.slot").withStyle(ChatFormatting.RED)
					: Component.translatable("block.cytavo.apr_core.gui.void.capsule",
					(int) (core.particles() / 1_000d)).withStyle(ChatFormatting.GOLD);
			tooltip(graphics, List.of(Component.translatable("block.cytavo.apr_core.gui.void"), reason), mouseX, mouseY);
		}

		// Heat readouts
		if (checkClick(mouseX, mouseY, 9, 84, 50, 25)) {
			int hottest = 0;
			// Starts from chamber 0 and uses a strict comparison, so ties keep the lowest index;
			// it is shown 1-based as #n.
			for (int chamber = 1; chamber < core.chamberCount(); chamber++)
				if (core.blanketTemperature(chamber) > core.blanketTemperature(hottest)) hottest = chamber;
			tooltip(graphics, List.of(
				Component.translatable("block.cytavo.apr_core.gui.heat.blanket", temperature(core.graph(core.page(), 15))),
				Component.translatable("block.cytavo.apr_core.gui.heat.blanket.hottest", "#" + (hottest + 1))
					.withStyle(ChatFormatting.GOLD)), mouseX, mouseY);
		}
		if (checkClick(mouseX, mouseY, 77, 25, 4, 52))
			tooltip(graphics, List.of(Component.translatable("block.cytavo.apr_core.gui.heat.hull", temperature(core.hullTemperature()))),
				mouseX, mouseY);
		if (checkClick(mouseX, mouseY, 77, 80, 126, 2))
			tooltip(graphics, List.of(Component.translatable("block.cytavo.apr_core.gui.damage",
				Component.translatable("unit.percent", (int) Math.ceil(core.damage() * 100d / 600d)))), mouseX, mouseY);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// The base class handles the click first; its result is returned unless one of the widgets
		// below takes the click.
		boolean consumed = super.mouseClicked(event, doubleClick);
		// Only button 1 reaches the lever, page and dump handling.
		if (event.button() != 1) return consumed;
		APRCoreBlockEntity core = menu.blockEntity();
		int x = (int) event.x();
		int y = (int) event.y();
		if (checkClick(x, y, 138, 59, 37, 19)) {
			draggingControl = true;
			// Resetting lastSent makes the press itself send its value even if it equals the last
			// one sent.
			lastSent = Double.NaN;
			control(event.x());
			playClick();
			return true;
		}
		if (checkClick(x, y, 65, 95, 18, 18)) {
			if (core.page() > 0) {
				// Button id 0 moves one page back and id 1 moves one page forward; the client
				// checks the page bounds first and plays the denied sound at either end instead of
				// sending.
				minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0); // previous page
				playClick();
			} else denied();
			return true;
		}
		if (checkClick(x, y, 83, 95, 18, 18)) {
			if (core.page() < core.chamberCount() - 1) {
				minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 1); // next page
				playClick();
			} else denied();
			return true;
		}
		if (checkClick(x, y, 199, 124, 8, 8)) {
			boolean hot = false;
			for (int chamber = 0; chamber < core.chamberCount(); chamber++) hot |= core.blanketTemperature(chamber) > 100d;
			// Plays the normal click only when no blanket is hot and slot 0 is empty, the same
			// conditions the dump tooltip reports.
			if (!hot && core.getItem(0).isEmpty()) playClick(); else denied();
			// The request is sent either way; the click sound only hints at the expected outcome.
			minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 2);
			return true;
		}
		return consumed;
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		// Drags with other buttons, or without a press on the lever, fall through to the base
		// class.
		if (draggingControl && event.button() == 1) {
			control(event.x());
			return true;
		}
		return super.mouseDragged(event, dx, dy);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		// Releasing button 1 ends the drag and consumes the event; any other release goes to the
		// base class.
		if (event.button() == 1 && draggingControl) {
			draggingControl = false;
			return true;
		}
		return super.mouseReleased(event);
	}

	@Override
	public void removed() {
		// Cleared here so a drag cannot carry over if the screen closes while the button is held.
		draggingControl = false;
		super.removed();
	}
}

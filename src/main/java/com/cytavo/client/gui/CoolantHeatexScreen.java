/*
 * Draws the heat exchanger from the state of the menu's block entity, read fresh every frame. Side
 * A is drawn as ordinary fluid bars or as tagged gauges, depending on ntmfMode. mouseClicked
 * routes clicks: learning clicks and the mode and coolant toggles go to the server as menu button
 * clicks, and a right-click on save sends the typed amount and delay in a payload. handledButton
 * links each handled press to its release so the release is not passed on. The two edit boxes keep
 * their typed text when init runs again.
 */
package com.cytavo.client.gui;

import com.hbm.client.gui.InfoContainerScreen;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.packet.PacketWire;
import com.hbm.util.NumberFormatter;
import com.cytavo.blockentity.machine.CoolantHeatexBlockEntity;
import com.cytavo.client.CursedTaggedFluidTooltip;
import com.cytavo.client.render.CursedTaggedFluidGauge;
import com.cytavo.inventory.container.CoolantHeatexMenu;
import com.cytavo.inventory.fluid.TaggedFluidTank;
import com.cytavo.items.machine.FuzzyIdentifierItem;
import com.cytavo.packet.CoolantHeatexConfigurationPayload;
import com.cytavo.sound.CursedSounds;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.material.Fluid;

/**
 * Coolant heat exchanger: side A cools the configured fluid (through ordinary or tagged tanks,
 * by mode), side B heats the selected coolant with the heat taken. The mode switch and coolant
 * selector are menu buttons 0 and 1; right-clicking a tank with a fuzzy identifier on the cursor
 * teaches it that tank's fluid. The cycle amount and delay are sent by right-clicking the save
 * button.
 */
public final class CoolantHeatexScreen extends InfoContainerScreen<CoolantHeatexMenu> {
	private static final Identifier TEXTURE = Identifier.parse("cytavo:textures/gui/machine/gui_coolant_heatex.png");
	/** Left edges of the input A, output A, input B and output B gauges, all at y 17, 16 by 52. */
	private static final int[] TANKS = {17, 44, 98, 125};
	/**
	 * Matches TANKS index for index: a right-click on gauge i sends menu button LEARN[i].
	 */
	private static final int[] LEARN = {
		CoolantHeatexMenu.LEARN_INPUT_A, CoolantHeatexMenu.LEARN_OUTPUT_A,
		CoolantHeatexMenu.LEARN_INPUT_B, CoolantHeatexMenu.LEARN_OUTPUT_B};

	private EditBox amount;
	private EditBox delay;
	/** The mouse button whose press was used here, so its release is swallowed too; -1 for none. */
	private int handledButton = -1;

	public CoolantHeatexScreen(CoolantHeatexMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, 176, 204);
		// The player inventory starts at y 122.
		inventoryLabelY = 111;
	}

	@Override
	protected void init() {
		// Typed text survives a rebuild; the first init takes the machine's values.
		CoolantHeatexBlockEntity machine = menu.blockEntity();
		// The text is taken from the old boxes before new ones replace them; on the first init
		// there are no boxes yet, so the machine's current values are used.
		String amountText = amount == null ? Integer.toString(machine.amountToCool) : amount.getValue();
		String delayText = delay == null ? Integer.toString(machine.tickDelay) : delay.getValue();
		super.init();
		amount = box(44, 97, 50, amountText, "gui.cytavo.heatex.amount");
		delay = box(100, 97, 24, delayText, "gui.cytavo.heatex.delay");
	}

	private EditBox box(int x, int y, int width, String value, String key) {
		EditBox box = addRenderableWidget(new EditBox(font, leftPos + x, topPos + y, width, 10, Component.translatable(key)));
		box.setBordered(false);
		// Nine characters keep any all-digit entry within int range, since 999999999 is below
		// 2^31.
		box.setMaxLength(9);
		box.setTextColor(0xFF5BBC00);
		box.setValue(value);
		return box;
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		CoolantHeatexBlockEntity machine = menu.blockEntity();
		// Drawn in the labels pass, where coordinates are relative to the panel, so the sheet goes
		// at 0, 0.
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 0, 0, 0, 0, imageWidth, imageHeight, 256, 256);
		if (machine.ntmfMode) {
			drawFluidBar(graphics, TANKS[0], 17, 16, 52, machine.ntmfInputA);
			drawFluidBar(graphics, TANKS[1], 17, 16, 52, machine.ntmfOutputA);
		} else {
			CursedTaggedFluidGauge.vertical(graphics, TANKS[0], 17, 16, 52, machine.ffInputA);
			CursedTaggedFluidGauge.vertical(graphics, TANKS[1], 17, 16, 52, machine.ffOutputA);
		}
		drawFluidBar(graphics, TANKS[2], 17, 16, 52, machine.ntmfInputB);
		drawFluidBar(graphics, TANKS[3], 17, 16, 52, machine.ntmfOutputB);
		// Example: at half of MAX_POWER the bar is 26 pixels, drawn upward from y 69 (the gauge
		// bottom, 17 + 52) using the matching lower part of the column at u 176.
		int power = (int) (machine.power * 52 / CoolantHeatexBlockEntity.MAX_POWER);
		if (power > 0)
			graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 152, 69 - power, 176, 52 - power, 16, power, 256, 256);
		// The switch shows which side A tanks are in use, the selector which coolant side B heats.
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 71, 17, machine.ntmfMode ? 194 : 176, 52, 18, 18, 256, 256);
		// Each coolant mode has its own 18-pixel-wide image to the right of u 176.
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 71, 39, 176 + machine.coolantMode * 18, 70, 18, 18, 256, 256);
		Component heat = Component.translatable("gui.cytavo.heatex.heat", NumberFormatter.formatCompact(machine.heatEnergy));
		// Centred on x 88, the middle of the 176-pixel panel.
		graphics.text(font, heat, 88 - font.width(heat) / 2, 74, 0xFFD84E4E, false);
		graphics.text(font, Component.translatable("gui.cytavo.heatex.cycle"), 44, 86, 0xFF404040, false);
		drawElectricityInfo(graphics, mouseX, mouseY, 152, 17, 16, 52, machine.power, CoolantHeatexBlockEntity.MAX_POWER);
		super.extractLabels(graphics, mouseX, mouseY);
	}

	@Override
	protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		super.extractTooltip(graphics, mouseX, mouseY);
		CoolantHeatexBlockEntity machine = menu.blockEntity();
		if (machine.ntmfMode) {
			drawFluidGaugeInfo(graphics, mouseX, mouseY, TANKS[0], 17, 16, 52, machine.ntmfInputA);
			drawFluidGaugeInfo(graphics, mouseX, mouseY, TANKS[1], 17, 16, 52, machine.ntmfOutputA);
		} else if (checkClick(mouseX, mouseY, TANKS[0], 17, 16, 52))
			tagged(graphics, mouseX, mouseY, machine.ffInputA, machine.inputFilter());
		else if (checkClick(mouseX, mouseY, TANKS[1], 17, 16, 52))
			tagged(graphics, mouseX, mouseY, machine.ffOutputA, machine.outputFilter());
		drawFluidGaugeInfo(graphics, mouseX, mouseY, TANKS[2], 17, 16, 52, machine.ntmfInputB);
		drawFluidGaugeInfo(graphics, mouseX, mouseY, TANKS[3], 17, 16, 52, machine.ntmfOutputB);
		// The switch, the selector and the save button at 130, 93 each have their own tooltip.
		if (checkClick(mouseX, mouseY, 71, 17, 18, 18))
			graphics.setTooltipForNextFrame(font, Component.translatable(machine.ntmfMode
				? "gui.cytavo.heatex.mode.ordinary" : "gui.cytavo.heatex.mode.tagged"), mouseX, mouseY);
		else if (checkClick(mouseX, mouseY, 71, 39, 18, 18))
			graphics.setTooltipForNextFrame(font, Component.translatable("gui.cytavo.heatex.coolant",
				NTMFluidProperties.getDisplayName(CoolantHeatexBlockEntity.coolant(machine.coolantMode))), mouseX, mouseY);
		else if (checkClick(mouseX, mouseY, 130, 93, 18, 18))
			graphics.setTooltipForNextFrame(font, Component.translatable("gui.cytavo.heatex.save"), mouseX, mouseY);
	}

	private void tagged(GuiGraphicsExtractor graphics, int x, int y, TaggedFluidTank tank, Fluid empty) {
		graphics.setTooltipForNextFrame(font, CursedTaggedFluidTooltip.lines(tank, empty)
			.stream().map(Component::getVisualOrderText).toList(), x, y);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Cleared on every press, so a release is swallowed only if this press was handled here.
		handledButton = -1;
		int x = (int) event.x(), y = (int) event.y();
		// A right-click with a fuzzy identifier over a gauge is checked first, ahead of the other
		// handlers, and sends the first gauge it hits.
		if (event.button() == 1 && menu.getCarried().getItem() instanceof FuzzyIdentifierItem) {
			for (int i = 0; i < TANKS.length; i++)
				if (checkClick(x, y, TANKS[i], 17, 16, 52)) return press(event, LEARN[i]);
		}
		// A left-click on the switch is menu button 0 and one on the selector is button 1; both
		// are handled on the server.
		if (event.button() == 0 && checkClick(x, y, 71, 17, 18, 18)) return press(event, 0);
		if (event.button() == 0 && checkClick(x, y, 71, 39, 18, 18)) return press(event, 1);
		// Save reacts only to a right-click; any other click there goes on to the normal container
		// handling.
		if (event.button() == 1 && checkClick(x, y, 130, 93, 18, 18)) {
			handledButton = event.button();
			save();
			return true;
		}
		return super.mouseClicked(event, doubleClick);
	}

	private boolean press(MouseButtonEvent event, int button) {
		// Remembers which button was handled so that mouseReleased swallows its release.
		handledButton = event.button();
		minecraft.gameMode.handleInventoryButtonClick(menu.containerId, button);
		playClick();
		return true;
	}

	/**
	 * Sends the amount and delay when both are whole numbers of at least 1; otherwise both boxes go
	 * back to the machine's values.
	 */
	private void save() {
		CoolantHeatexBlockEntity machine = menu.blockEntity();
		try {
			// Text that is not a number, or is out of int range, throws NumberFormatException and
			// takes the reset path.
			int cool = Integer.parseInt(amount.getValue());
			int ticks = Integer.parseInt(delay.getValue());
			// Zero or negative values also take the reset path, so both boxes go back to the
			// machine's values even if only one is wrong.
			if (cool >= 1 && ticks >= 1) {
				PacketWire.sendToServer(new CoolantHeatexConfigurationPayload(menu.containerId, cool, ticks));
				playClick();
				return;
			}
		} catch (NumberFormatException invalid) {
			// Falls through to the reset below.
		}
		amount.setValue(Integer.toString(machine.amountToCool));
		delay.setValue(Integer.toString(machine.tickDelay));
		minecraft.getSoundManager().play(SimpleSoundInstance.forUI(CursedSounds.CLICK_INVALID.get(), 1F));
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		// Swallows the release of a press handled here, then clears the mark so later releases
		// pass through.
		if (event.button() == handledButton) {
			handledButton = -1;
			return true;
		}
		return super.mouseReleased(event);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// A focused box takes the keys, so typing does not close the screen; escape still does.
		if (getFocused() instanceof EditBox box && box.canConsumeInput() && !event.isEscape()) return box.keyPressed(event);
		return super.keyPressed(event);
	}

	@Override
	public void removed() {
		// Clearing the mark when the screen closes stops it from affecting a later screen.
		handledButton = -1;
		super.removed();
	}
}

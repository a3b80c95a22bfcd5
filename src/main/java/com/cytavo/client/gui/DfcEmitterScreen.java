/*
 * Creates one watts box in init from the emitter's value; the background frames it, and the labels
 * draw the rate and power bars, switch, beam lamp, save cooldown icon, both tanks and the last
 * beam output. A right click on save parses the box with DfcScreen's watts helper and sends action
 * 0 with the value. A left click on the switch sends action 1 and leaves the flip to the server.
 * Both go through DfcScreen.send.
 */
package com.cytavo.client.gui;

import com.hbm.blockentity.machine.dfc.DfcEmitterBlockEntity;
import com.hbm.util.NumberFormatter;
import com.cytavo.blockentity.machine.dfc.DfcEmitter;
import com.cytavo.inventory.container.DfcEmitterMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Emitter panel: coolant and exhaust tanks, stored power, the beam share in watts (1..100, saved
 * by right-clicking the save button) and the power switch.
 */
public final class DfcEmitterScreen extends DfcScreen<DfcEmitterMenu> {
	/**
	 * This box is assigned in init, so it is null until the screen has been initialised.
	 */
	private EditBox watts;

	public DfcEmitterScreen(DfcEmitterMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, 176, 170, "cytavo:textures/gui/dfc/gui_emitter.png");
		// The player inventory starts at y 88.
		inventoryLabelY = 77;
	}

	@Override
	protected void init() {
		super.init();
		// A length of 3 fits the largest allowed value, "100".
		watts = field(60, 62, 24, 10, 3, 0xFF148EC2,
			Integer.toString(menu.blockEntity().watts), "gui.cytavo.dfc.watts");
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mx, int my, float partial) {
		super.extractBackground(graphics, mx, my, partial);
		// A 32 by 14 frame from sheet position (192, 0), drawn 7 px left of and 4 px above the
		// box.
		focus(graphics, watts, 53, 58, 192, 0, 32, 14);
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mx, int my) {
		DfcEmitterBlockEntity machine = menu.blockEntity();
		// This is a plain assignment, so the emitter entity type already is a DfcEmitter.
		DfcEmitter emitter = machine;
		// The rate bar is 35 px at 100 watts, the power bar 52 px at the emitter's maximum.
		int rate = scaled(machine.watts, 100D, 35);
		int power = scaled(machine.power, machine.getMaxPower(), 52);
		// Both bars grow upward. With rate r, the bar covers y 52 - r to 52 and takes the sprite
		// rows ending at v 87; the power bar does the same from y 69 with rows ending at v 52.
		blit(graphics, 81, 52 - rate, 176, 87 - rate, 4, rate);
		blit(graphics, 31, 69 - power, 176, 52 - power, 16, power);
		// The switch shows its lit half while the emitter is on, the lamp while a beam fires.
		if (machine.isOn)
			blit(graphics, 133, 34, 192, 32, 18, 18);
		if (emitter.dfc$active())
			blit(graphics, 138, 20, 210, 32, 8, 8);
		if (saveCooldown > 0)
			blit(graphics, 115, 56, 192, 14, 18, 18);
		drawFluidBar(graphics, 10, 17, 16, 52, machine.tank);
		drawFluidBar(graphics, 150, 17, 16, 52, emitter.dfc$exhaust());
		drawFluidGaugeInfo(graphics, mx, my, 10, 17, 16, 52, machine.tank);
		drawFluidGaugeInfo(graphics, mx, my, 150, 17, 16, 52, emitter.dfc$exhaust());
		// The power tooltip uses the bar's own rectangle: x 31, 16 wide, y 17 to 69.
		drawElectricityInfo(graphics, mx, my, 31, 17, 16, 52, machine.power, machine.getMaxPower());
		info(graphics, mx, my, 133, 34, 18, 18,
			machine.isOn ? "gui.cytavo.dfc.switch.on" : "gui.cytavo.dfc.switch.off");
		// The last tick's beam, as it left the emitter.
		Component output = Component.translatable("gui.cytavo.dfc.output_he",
			NumberFormatter.formatCompact(machine.prev));
		// The output text is centred on x 100.
		graphics.text(font, output, 100 - font.width(output) / 2, 22, 0xFFD84EDB, false);
		super.extractLabels(graphics, mx, my);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean twice) {
		if (event.button() == 1
			&& checkClick((int) event.x(), (int) event.y(), 115, 55, 18, 18)) {
			// Normalises the box to 1..100 even when the cooldown stops the send.
			Integer value = watts(watts);
			// A value is sent only when the cooldown has run out and the box parsed; otherwise the
			// click still counts as handled.
			if (saveCooldown == 0 && value != null) {
				send(0, value);
				saveCooldown = 20;
				playClick();
			}
			// Returning true even when nothing was sent keeps the right click from reaching the
			// parent.
			return true;
		}
		if (event.button() == 0
			&& checkClick((int) event.x(), (int) event.y(), 133, 34, 18, 18)) {
			// A toggle: the server flips the switch from its own state.
			send(1, 0);
			playClick();
			return true;
		}
		return super.mouseClicked(event, twice);
	}
}

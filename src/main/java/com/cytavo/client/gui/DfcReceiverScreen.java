/*
 * Shows a DFC receiver's state and lets the player set its level as a percentage. init builds one
 * edit box prefilled from the block entity's level. Each frame, extractLabels draws the level bar,
 * the received-pulse bar, the fluid tank and formatted readouts. A right-click on the save area
 * parses the field and sends the new fraction through DfcScreen.send, and the shared saveCooldown
 * then blocks repeats for 20 ticks.
 */
package com.cytavo.client.gui;

import com.hbm.blockentity.machine.dfc.DfcReceiverBlockEntity;
import com.hbm.util.NumberFormatter;
import com.cytavo.blockentity.machine.dfc.DfcAbsorber;
import com.cytavo.inventory.container.DfcReceiverMenu;

import java.math.BigDecimal;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class DfcReceiverScreen extends DfcScreen<DfcReceiverMenu> {
	private EditBox level;

	public DfcReceiverScreen(DfcReceiverMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, 205, 167, "cytavo:textures/gui/dfc/gui_receiver.png");
		inventoryLabelY = 75;
		inventoryLabelX = 197;
	}

	@Override
	protected int titleCenterX() {
		return 114;
	}

	@Override
	protected void init() {
		super.init();
		level = field(15, 71, 24, 10, 32, 0xFF5BBC00,
			percentage(menu.blockEntity().dfc$level()), "gui.cytavo.dfc.level");
		// Right-aligns the inventory title so it ends at x 197, replacing the constructor's fixed
		// placeholder.
		inventoryLabelX = 197 - font.width(playerInventoryTitle);
	}

	/**
	 * Turns a 0..1 fraction into percent text without trailing zeros, e.g. 0.125 gives "12.5" and
	 * 0.5 gives "50".
	 */
	private static String percentage(double value) {
		return BigDecimal.valueOf(value * 100D).stripTrailingZeros().toPlainString();
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mx, int my, float partial) {
		super.extractBackground(graphics, mx, my, partial);
		focus(graphics, level, 7, 67, 221, 0, 32, 14);
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mx, int my) {
		DfcReceiverBlockEntity machine = menu.blockEntity();
		DfcAbsorber absorber = machine;
		// Level bar grows leftward from x 192; level 0.5 gives 18 px, taken from the right end of
		// the texture row.
		int px = (int) Math.round(35 * absorber.dfc$level());
		blit(graphics, 192 - px, 9, 256 - px, 32, px, 4);
		// Full 52 px at 1E11 received; 5E10 gives 26 px, drawn upward from y 58.
		int pulse = scaled(absorber.dfc$received(), 1E11, 52);
		blit(graphics, 46, 58 - pulse, 205, 52 - pulse, 16, pulse);
		if (saveCooldown > 0)
			blit(graphics, 50, 65, 221, 14, 18, 18);
		drawFluidBar(graphics, 10, 6, 16, 52, machine.tank);
		drawFluidGaugeInfo(graphics, mx, my, 10, 5, 16, 52, machine.tank);
		info(graphics, mx, my, 46, 6, 16, 52, "gui.cytavo.dfc.stored_he",
			NumberFormatter.formatCompact(machine.power));
		label(graphics, "gui.cytavo.dfc.input",
			NumberFormatter.formatCompact(absorber.dfc$received()), 21, 0xFF4EB3DB);
		label(graphics, "gui.cytavo.dfc.relaying",
			NumberFormatter.formatCompact(absorber.dfc$cableTransfer()), 41, 0xFF4EB3DB);
		// The product is capped at Long.MAX_VALUE before the cast; 1 J/s shows 100000.
		long output = (long) Math.min((double) Long.MAX_VALUE, absorber.dfc$joulesPerSecond() * 5000 * 20);
		label(graphics, "gui.cytavo.dfc.output_he",
			NumberFormatter.formatCompact(output), 61, 0xFFD84EDB);
		super.extractLabels(graphics, mx, my);
	}

	private void label(GuiGraphicsExtractor graphics, String key, String value, int y, int color) {
		Component label = Component.translatable(key + ".label");
		Component number = Component.translatable(key, value);
		// The output row (y 61) centers its caption at x 98 and the others at 103; values are
		// right-aligned to x 190.
		graphics.text(font, label, (y == 61 ? 98 : 103) - font.width(label) / 2, y, 0xFF404040, false);
		graphics.text(font, number, 190 - font.width(number), y, color, false);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean twice) {
		if (event.button() == 1
			&& checkClick((int) event.x(), (int) event.y(), 50, 65, 18, 18)) {
			if (saveCooldown == 0) {
				try {
					// The field holds percent, so "150" becomes 1.5, is clamped to 1 and rewritten
					// as "100"; NaN, infinities and unparseable text send nothing.
					double value = Double.parseDouble(level.getValue()) / 100D;
					if (Double.isFinite(value)) {
						value = Math.clamp(value, 0D, 1D);
						level.setValue(percentage(value));
						send(0, 0, value, "");
						saveCooldown = 20;
						playClick();
					}
				} catch (NumberFormatException ignored) {
				}
			}
			// The click is consumed even when the cooldown or bad input stops the send.
			return true;
		}
		return super.mouseClicked(event, twice);
	}
}

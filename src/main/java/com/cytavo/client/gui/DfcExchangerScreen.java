/*
 * Creates the three setting boxes in init from amountToHeat, tickDelay and compression; the
 * background frames them, and the labels draw both tanks, right-aligned captions and the save
 * cooldown icon. A right click on save runs save(), which sends actions 0, 1 and 2 only for boxes
 * whose valid value has changed, puts unparsable boxes back to the machine's value, and starts the
 * cooldown only if something was sent.
 */
package com.cytavo.client.gui;

import com.cytavo.blockentity.machine.dfc.CoreExchangerBlockEntity;
import com.cytavo.inventory.container.DfcExchangerMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Exchanger panel: input and output tanks, the identifier slot, and three settings (amount heated
 * per cycle, ticks between cycles and compression) saved together by right-clicking the save
 * button.
 */
public final class DfcExchangerScreen extends DfcScreen<DfcExchangerMenu> {
	/**
	 * These three boxes are assigned in init.
	 */
	private EditBox amount;
	private EditBox delay;
	private EditBox compression;

	public DfcExchangerScreen(DfcExchangerMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, 176, 184, "cytavo:textures/gui/dfc/gui_exchanger.png");
		// The player inventory starts at y 102.
		inventoryLabelY = 91;
	}

	@Override
	protected void init() {
		super.init();
		CoreExchangerBlockEntity machine = menu.blockEntity();
		// A limit of 10 characters is enough for every positive int, since 2147483647 has 10
		// digits.
		amount = field(66, 20, 50, 10, 10, 0xFF5BBC00, Integer.toString(machine.amountToHeat), "gui.cytavo.dfc.exchanger.amount");
		delay = field(66, 36, 50, 10, 10, 0xFF5BBC00, Integer.toString(machine.tickDelay), "gui.cytavo.dfc.exchanger.delay");
		compression = field(66, 52, 50, 10, 10, 0xFF5BBC00, Integer.toString(machine.compression), "gui.cytavo.dfc.exchanger.compression");
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mx, int my, float partial) {
		super.extractBackground(graphics, mx, my, partial);
		// Each 58 by 14 frame sits 4 px left of and 4 px above its box.
		focus(graphics, amount, 62, 16, 176, 0, 58, 14);
		focus(graphics, delay, 62, 32, 176, 0, 58, 14);
		focus(graphics, compression, 62, 48, 176, 0, 58, 14);
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mx, int my) {
		CoreExchangerBlockEntity machine = menu.blockEntity();
		drawFluidBar(graphics, 8, 17, 16, 70, machine.input);
		drawFluidBar(graphics, 152, 17, 16, 70, machine.output);
		drawFluidGaugeInfo(graphics, mx, my, 8, 17, 16, 70, machine.input);
		drawFluidGaugeInfo(graphics, mx, my, 152, 17, 16, 70, machine.output);
		// Each caption sits one pixel below its box's top edge, at y 21, 37 and 53.
		caption(graphics, "gui.cytavo.dfc.exchanger.amount", 21);
		caption(graphics, "gui.cytavo.dfc.exchanger.delay", 37);
		caption(graphics, "gui.cytavo.dfc.exchanger.compression", 53);
		if (saveCooldown > 0)
			blit(graphics, 124, 66, 176, 14, 18, 18);
		super.extractLabels(graphics, mx, my);
	}

	private void caption(GuiGraphicsExtractor graphics, String key, int y) {
		Component label = Component.translatable(key + ".label");
		// Right-aligned so each caption ends where its box frame starts, at x 62.
		graphics.text(font, label, 62 - font.width(label), y, 0xFF404040, false);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean twice) {
		if (event.button() == 1
			&& checkClick((int) event.x(), (int) event.y(), 124, 66, 18, 18)) {
			// During cooldown the click is swallowed and nothing happens.
			if (saveCooldown == 0) save();
			return true;
		}
		return super.mouseClicked(event, twice);
	}

	/**
	 * Sends each setting whose box holds a whole number above zero that differs from the machine's
	 * value; boxes that will not parse are put back to the machine's value.
	 */
	private void save() {
		CoreExchangerBlockEntity machine = menu.blockEntity();
		boolean sent = false;
		// The non-short-circuit |= makes all three boxes get checked and reset even after one has
		// sent; with || the later boxes would be skipped.
		sent |= save(amount, 0, machine.amountToHeat);
		sent |= save(delay, 1, machine.tickDelay);
		sent |= save(compression, 2, machine.compression);
		// The cooldown and click sound come only when at least one setting was sent, so pressing
		// save with nothing changed stays silent.
		if (sent) {
			saveCooldown = 20;
			playClick();
		}
	}

	private boolean save(EditBox box, int action, int current) {
		Integer value = positive(box);
		if (value == null) {
			// An unparsable box is put back to the machine's value without sending anything.
			box.setValue(Integer.toString(current));
			return false;
		}
		// value is unboxed here, so the check is numeric. With amount 250 in the machine, a box
		// holding 250 sends nothing, while 300 sends action 0 with value 300.
		if (value == current) return false;
		send(action, value);
		return true;
	}
}

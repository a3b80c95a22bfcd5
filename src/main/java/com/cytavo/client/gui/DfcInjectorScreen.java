/*
 * Draws the injector panel each frame from the block entity's state. It shows two fluid gauges
 * with hover info, a centred line giving the stream range or saying no core is found, and a stream
 * strip while a core is in range. The constructor fixes the 176 by 166 panel and lowers the
 * inventory label. The superclass labels are drawn last, after the gauges and the stream line.
 */
package com.cytavo.client.gui;

import com.hbm.blockentity.machine.dfc.DfcInjectorBlockEntity;
import com.cytavo.inventory.container.DfcInjectorMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Injector panel: the two fuel tanks beside their fill and empty slots, and the distance to the
 * core the fuel stream reaches, if any.
 */
public final class DfcInjectorScreen extends DfcScreen<DfcInjectorMenu> {
	public DfcInjectorScreen(DfcInjectorMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, 176, 166, "cytavo:textures/gui/dfc/gui_injector.png");
		inventoryLabelY = 72;
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mx, int my) {
		DfcInjectorBlockEntity machine = menu.blockEntity();
		drawFluidBar(graphics, 35, 17, 16, 52, machine.tanks[0]);
		drawFluidBar(graphics, 125, 17, 16, 52, machine.tanks[1]);
		drawFluidGaugeInfo(graphics, mx, my, 35, 17, 16, 52, machine.tanks[0]);
		drawFluidGaugeInfo(graphics, mx, my, 125, 17, 16, 52, machine.tanks[1]);
		// beam is the distance to the core that takes the fuel, 0 while none is in range.
		Component stream = machine.beam > 0
			? Component.translatable("gui.cytavo.dfc.injector.range", machine.beam)
			: Component.translatable("gui.cytavo.dfc.injector.no_core");
		graphics.text(font, stream, 88 - font.width(stream) / 2, 40, machine.beam > 0 ? 0xFF5BBC00 : 0xFFAA0000, false);
		// The 64 by 8 stream strip, taken from u 176 of the texture, is drawn only while beam is
		// positive.
		if (machine.beam > 0)
			blit(graphics, 56, 28, 176, 0, 64, 8);
		super.extractLabels(graphics, mx, my);
	}
}

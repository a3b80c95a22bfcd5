/*
 * Shows the RTG heater's menu with two vertical bars, one for heat generation and one for stored
 * heat, read from the block entity. Hovering either bar shows its number in a tooltip.
 */
package com.cytavo.client.gui;

import com.hbm.client.gui.InfoContainerScreen;
import com.cytavo.blockentity.machine.RTGHeaterBlockEntity;
import com.cytavo.inventory.container.RTGHeaterMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public final class RTGHeaterScreen extends InfoContainerScreen<RTGHeaterMenu> {
	private static final Identifier TEXTURE = Identifier.parse("cytavo:textures/gui/heat/gui_heater_rtg.png");

	public RTGHeaterScreen(RTGHeaterMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, 176, 176);
		// The label moves down to suit the 176-pixel-tall image.
		inventoryLabelY = 82;
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int x, int y) {
		RTGHeaterBlockEntity heater = (RTGHeaterBlockEntity) menu.blockEntity();
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 0, 0, 0F, 0F, 176, 176, 256, 256);
		if (heater.heatGeneration > 0) {
			// Scales generation logarithmically onto 52 pixels, clamped to 0 to 52. For example,
			// 300 gives log 300 / log 90000 = 0.5, which is 26 pixels, and 1 gives 0.
			int pixels = Math.clamp((int) (Math.log(heater.heatGeneration) * 52D / Math.log(90_000D)), 0, 52);
			// The bar grows upward from y 74, drawing the bottom slice of the texture strip.
			graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 134, 74 - pixels, 176F, 52 - pixels, 16, pixels, 256, 256);
		}
		if (heater.heatEnergy > 0) {
			// Scales stored heat linearly, so 375000 out of 750000 gives 26 pixels.
			int pixels = heater.heatEnergy * 52 / 750_000;
			graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 152, 74 - pixels, 192F, 52 - pixels, 16, pixels, 256, 256);
		}
		super.extractLabels(graphics, x, y);
	}

	@Override
	protected void extractTooltip(GuiGraphicsExtractor graphics, int x, int y) {
		super.extractTooltip(graphics, x, y);
		RTGHeaterBlockEntity heater = (RTGHeaterBlockEntity) menu.blockEntity();
		// Each hover box covers one bar column. The storage text caps the shown amount at 750000
		// and formats both numbers with grouping separators.
		if (checkClick(x, y, 152, 21, 16, 52))
			graphics.setTooltipForNextFrame(font, Component.translatable("cytavo.heat.storage",
					String.format("%,d", Math.min(heater.heatEnergy, 750_000)),
					String.format("%,d", 750_000)), x, y);
		else if (checkClick(x, y, 134, 21, 16, 52))
			graphics.setTooltipForNextFrame(font, Component.translatable("cytavo.heat.rate",
					String.format("%,d", heater.heatGeneration)), x, y);
	}
}

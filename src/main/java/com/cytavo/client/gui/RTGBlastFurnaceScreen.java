/*
 * Shows the RTG blast furnace's menu. Each frame it draws the background, a heat icon when RTG
 * power is present, a progress arrow and an info icon, reading fields from the menu's block
 * entity. Hovering the info icon or the heat icon shows a matching tooltip.
 */
package com.cytavo.client.gui;

import com.hbm.client.gui.InfoContainerScreen;
import com.hbm.util.TooltipStyle;
import com.cytavo.blockentity.machine.RTGBlastFurnaceBlockEntity;
import com.cytavo.inventory.container.RTGBlastFurnaceMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public final class RTGBlastFurnaceScreen extends InfoContainerScreen<RTGBlastFurnaceMenu> {
	private static final Identifier TEXTURE = Identifier.parse("cytavo:textures/gui/processing/gui_rtg_difurnace.png");

	public RTGBlastFurnaceScreen(RTGBlastFurnaceMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, 176, 166);
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int x, int y) {
		// The cast assumes the menu is always backed by this block entity type.
		RTGBlastFurnaceBlockEntity furnace = (RTGBlastFurnaceBlockEntity) menu.blockEntity();
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 0, 0, 0F, 0F, imageWidth, imageHeight, 256, 256);
		if (furnace.rtgPower > 0)
			graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 58, 36, 176F, 31F, 18, 16, 256, 256);
		// Scales progress from 0 to 2400 onto a 24-pixel arrow. 1200 gives 12, drawn 13 wide
		// because of the +1, and even 0 shows one pixel.
		int progress = furnace.progress * 24 / 2400;
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 101, 35, 176F, 14F, progress + 1, 17, 256, 256);
		// This rectangle matches the first hover check in extractTooltip.
		drawInfoPanel(graphics, -15, 36, 16, 16, 3);
		super.extractLabels(graphics, x, y);
	}

	@Override
	protected void extractTooltip(GuiGraphicsExtractor graphics, int x, int y) {
		super.extractTooltip(graphics, x, y);
		// The info icon tooltip passes 6000 as an argument to its text. The heat icon tooltip
		// shows the current rtgPower.
		if (checkClick(x, y, -15, 36, 16, 16))
			graphics.setComponentTooltipForNextFrame(font, TooltipStyle.lines(Component.translatable(
					"desc.cytavo.rtg_blast_furnace", 6000)), x, y);
		else if (checkClick(x, y, 58, 36, 18, 16))
			graphics.setTooltipForNextFrame(font, Component.translatable("desc.cytavo.rtg_blast_heat",
					((RTGBlastFurnaceBlockEntity) menu.blockEntity()).rtgPower), x, y);
	}
}

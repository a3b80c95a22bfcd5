/*
 * Draws a six-row storage screen over the player inventory: the constructor sizes the panel,
 * extractBackground builds it from two slices of the vanilla large chest sheet, and extractLabels
 * writes the two titles.
 */
package com.cytavo.client.gui;

import com.cytavo.inventory.container.BroofMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/** Six rows of nine storage slots over the player inventory, drawn on the large chest sheet. */
public final class BroofScreen extends AbstractContainerScreen<BroofMenu> {
	private static final Identifier TEXTURE = Identifier.parse("minecraft:textures/gui/container/generic_54.png");
	private static final int ROWS = 6;

	public BroofScreen(BroofMenu menu, Inventory inventory, Component title) {
		// 17 px of header, 18 px per row, then the 96 px player inventory part of the sheet.
		super(menu, inventory, title, 176, ROWS * 18 + 17 + 97);
		// Puts the inventory label at 222 - 94 = 128, just above the player slots.
		inventoryLabelY = imageHeight - 94;
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractBackground(graphics, mouseX, mouseY, partialTick);
		// The sheet holds a full six-row chest; its player inventory part starts at v 126.
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, leftPos, topPos, 0, 0, imageWidth, ROWS * 18 + 17, 256, 256);
		// The upper slice is 125 pixels tall, so the 96-pixel player part taken from v 126 is
		// drawn directly below it.
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, leftPos, topPos + ROWS * 18 + 17, 0, 126, imageWidth, 96, 256, 256);
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		graphics.text(font, title, 8, 6, 0xFF404040, false);
		graphics.text(font, playerInventoryTitle, 8, inventoryLabelY, 0xFF404040, false);
	}
}

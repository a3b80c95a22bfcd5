/*
 * Shows a crate's inventory, taking the image size, texture and label colors and positions from
 * the menu's crate type. The title is centred and the inventory label placed near the bottom. The
 * tungsten type uses grey for both labels and adds an energy line on the right.
 */
package com.cytavo.client.gui;

import com.hbm.blockentity.machine.storage.CrateType;
import com.cytavo.inventory.container.RackCrateMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class RackCrateScreen extends AbstractContainerScreen<RackCrateMenu> {
	private final CrateType type;

	public RackCrateScreen(RackCrateMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, menu.getCrateType().guiWidth, menu.getCrateType().guiHeight);
		type = menu.getCrateType();
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		graphics.blit(RenderPipelines.GUI_TEXTURED, type.texture, 0, 0, 0F, 0F, imageWidth, imageHeight, 256, 256);
		// ORing with 0xFF000000 makes the stored RGB color fully opaque.
		int titleColor = type == CrateType.TUNGSTEN ? 0xFFA0A0A0 : 0xFF000000 | type.titleColor;
		int inventoryColor = type == CrateType.TUNGSTEN ? titleColor : 0xFF000000 | type.inventoryLabelColor;
		// Centres the title: (image width - text width) / 2.
		graphics.text(font, title, (imageWidth - font.width(title)) / 2, 6, titleColor, false);
		// Places the label 94 pixels above the bottom edge.
		graphics.text(font, playerInventoryTitle, type.inventoryLabelX, imageHeight - 94, inventoryColor, false);
		if (type == CrateType.TUNGSTEN) {
			Component flux = Component.translatable("gui.cytavo.crate.energy", "0");
			// Right-aligns the energy text 8 pixels from the edge, on the same line as the
			// inventory label.
			graphics.text(font, flux, imageWidth - 8 - font.width(flux), imageHeight - 94, titleColor, false);
		}
	}
}

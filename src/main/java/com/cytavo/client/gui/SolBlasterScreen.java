/*
 * Draws the sol blaster's screen and lights indicators from the slot contents seen on the client.
 * Each of slots 1 to 4 that holds a lens lights its own 23 by 23 quadrant of a 2 by 2 grid. The 16
 * by 16 ready marker at 53,86 appears only when slot 0 holds a solinium core and all four lens
 * slots pass.
 */
package com.cytavo.client.gui;

import com.hbm.client.gui.InfoContainerScreen;
import com.hbm.items.ModItems;
import com.cytavo.blockentity.machine.SolBlasterBlockEntity;
import com.cytavo.inventory.container.SolBlasterMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public final class SolBlasterScreen extends InfoContainerScreen<SolBlasterMenu> {
	private static final Identifier TEXTURE = Identifier.parse("cytavo:textures/_integrated/machines/crafting/solblaster/gui.png");

	public SolBlasterScreen(SolBlasterMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, 176, 227);
		// The title sits at y 47 and the inventory label at y 133 within the 227-pixel-tall image.
		this.titleLabelY = 47;
		this.inventoryLabelY = 133;
	}

	protected int titleCenterX() {
		return 124;
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 0, 0, 0, 0, 176, 227, 256, 256);
		boolean alright = this.menu.getSlot(0).getItem().is(ModItems.SOLINIUM_CORE.get());
		for (int i = 0; i < 4; i++) {
			if (SolBlasterBlockEntity.lens(this.menu.getSlot(i + 1).getItem())) {
				// Maps the slot index onto the grid, so i = 3 gives x 23 and y 23. The same offset
				// is applied to both the screen position and the texture position.
				int x = i % 2 * 23, y = i / 2 * 23;
				graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 8 + x, 8 + y, 176 + x, y, 23, 23, 256, 256);
			} else
				alright = false;
		}
		if (alright)
			graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 53, 86, 176, 46, 16, 16, 256, 256);
		super.extractLabels(graphics, mouseX, mouseY);
	}
}

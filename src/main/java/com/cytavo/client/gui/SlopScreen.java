/*
 * Draws the slop menu's screen from the menu's synced values: the background, an on indicator,
 * fuel and power bars, a partial-progress bar and a damage bar. It adds an electricity tooltip
 * over the power bar. A right-click on the 18 by 18 square at 7,52 sends inventory button 0 to the
 * server.
 */
package com.cytavo.client.gui;

import com.hbm.client.gui.InfoContainerScreen;
import com.cytavo.inventory.container.SlopMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public final class SlopScreen extends InfoContainerScreen<SlopMenu> {
	private static final Identifier TEXTURE = Identifier.parse("cytavo:textures/gui/reactors/slop.png");

	public SlopScreen(SlopMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, 176, 166);
		this.inventoryLabelY = 72;
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics,int mouseX,int mouseY) {
		graphics.blit(RenderPipelines.GUI_TEXTURED,TEXTURE,0,0,0,0,176,166,256,256);
		if (this.menu.on())
			graphics.blit(RenderPipelines.GUI_TEXTURED,TEXTURE,7,52,208,0,18,18,256,256);
		// Fuel runs from 0 to 27 and maps onto 52 pixels. For example, 13 gives 13*52/27 = 25.
		bar(graphics,44,192,this.menu.fuel()*52/27);
		// Power is scaled against a fixed 1,500,000 in long, so 750,000 gives 26 pixels.
		bar(graphics,152,176,(int)(this.menu.power()*52L/1500000L));
		// The budget check prevents division by zero, and the width is 52*partial/budget.
		if (this.menu.budget() > 0)
			graphics.blit(RenderPipelines.GUI_TEXTURED,TEXTURE,80,17,176,52,52*this.menu.partial()/this.menu.budget(),16,256,256);
		// Damage out of 600 maps onto 34 pixels, so 300 gives 17.
		graphics.blit(RenderPipelines.GUI_TEXTURED,TEXTURE,98,53,176,68,34*this.menu.damage()/600,16,256,256);
		super.extractLabels(graphics, mouseX, mouseY);
	}
	/**
	 * Draws a 16-pixel-wide column upward from y 69, taking the bottom level pixels of a 52-pixel
	 * strip at u. Levels of zero or below draw nothing.
	 */
	private static void bar(GuiGraphicsExtractor graphics, int x, int u, int level) {
		if (level > 0)
			graphics.blit(RenderPipelines.GUI_TEXTURED,TEXTURE,x,69-level,u,52-level,16,level,256,256);
	}
	@Override
	protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		super.extractTooltip(graphics, mouseX, mouseY);
		// Uses the same fixed capacity as the power bar, so the tooltip and bar agree.
		drawElectricityInfo(graphics, mouseX, mouseY, 152, 17, 16, 52, this.menu.power(), 1500000L);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) {
		int clickedButton = e.button();
		if (clickedButton == 1 && checkClick((int)e.x(),(int)e.y(),7,52,18,18)) {
			this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId,0);
			playClick();
			return true;
		}
		return super.mouseClicked(e,doubleClick);
	}
}

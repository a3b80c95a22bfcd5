/*
 * Draws the mixing vat container screen from one texture: the power bar, a power indicator, a
 * progress arrow and two fluid gauges, plus tooltips for the tanks and a small button region.
 * Right-clicks on the tanks while carrying a FuzzyIdentifierItem send menu button 1 or 2. A
 * right-click on the button region sends button 0. When a fuzzy press is handled, its button is
 * remembered so the matching release is swallowed. removed and every new click reset that
 * remembered button.
 */
package com.cytavo.client.gui;

import com.hbm.client.gui.InfoContainerScreen;
import com.cytavo.blockentity.machine.lftr.MixingVatBlockEntity;
import com.cytavo.client.CursedTaggedFluidTooltip;
import com.cytavo.client.render.CursedTaggedFluidGauge;
import com.cytavo.inventory.container.MixingVatMenu;
import com.cytavo.inventory.fluid.TaggedFluidTank;
import com.cytavo.items.machine.FuzzyIdentifierItem;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public final class MixingVatScreen extends InfoContainerScreen<MixingVatMenu> {
	private static final Identifier TEXTURE = Identifier.parse("cytavo:textures/gui/processing/mixingvat_nuclear.png");

	public MixingVatScreen(MixingVatMenu menu, Inventory inventory, Component title) {
		// The GUI is 210 by 203 pixels.
		super(menu, inventory, title, 210, 203);
		inventoryLabelY = 109;
	}

	protected int titleCenterX() { return 88; }

	@Override
	protected void extractLabels(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
		guiGraphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 0, 0, 0, 0, imageWidth, imageHeight, 256, 256);
		// Scales power to a 35-pixel bar, so 50,000 gives 17 pixels, drawn upward from y 53.
		int power = (int) (menu.power() * 35 / 100_000);
		if (power > 0)
			guiGraphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 186, 53 - power, 210, 35 - power, 16, power, 256, 256);
		// The small indicator only appears once power reaches 50.
		if (menu.power() >= 50) guiGraphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 190, 4, 210, 35, 9, 12, 256, 256);
		// Arrow width goes up to 54 pixels, so a progress of 30 gives 27.
		int progress = menu.progress() * 54 / 60;
		if (progress > 0) guiGraphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 70, 54, 0, 203, progress, 16, 256, 256);
		tank(guiGraphics, 26, menu.blockEntity().input);
		tank(guiGraphics, 134, menu.blockEntity().output);
		drawElectricityInfo(guiGraphics, mouseX, mouseY, 186, 18, 16, 35, menu.power(), 100_000);
		super.extractLabels(guiGraphics, mouseX, mouseY);
	}

	private void tank(GuiGraphicsExtractor g, int x, TaggedFluidTank tank) {
		CursedTaggedFluidGauge.vertical(g, x, 17, 16, 52, tank);
	}

	@Override
	protected void extractTooltip(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
		super.extractTooltip(guiGraphics, mouseX, mouseY);
		// Hit regions match the gauges drawn at x 26 and 134, each 16 by 52, plus the 8 by 8
		// region at 156,39.
		if (checkClick(mouseX, mouseY, 156, 39, 8, 8))
			guiGraphics.setTooltipForNextFrame(font, Component.translatable("gui.cytavo.mixer.voidcontents"), mouseX, mouseY);
		else if (checkClick(mouseX, mouseY, 26, 17, 16, 52)) tankInfo(guiGraphics, mouseX, mouseY, menu.blockEntity().input);
		else if (checkClick(mouseX, mouseY, 134, 17, 16, 52)) tankInfo(guiGraphics, mouseX, mouseY, menu.blockEntity().output);
	}
	private void tankInfo(GuiGraphicsExtractor g, int x, int y, TaggedFluidTank tank) {
		g.setTooltipForNextFrame(font, CursedTaggedFluidTooltip.lines(tank, menu.blockEntity().inputType())
				.stream().map(Component::getVisualOrderText).toList(), x, y);
	}
	private int handledFuzzyButton = -1;
	/**
	 * Runs the superclass click handling first, then records the mouse button so mouseReleased can
	 * consume its release.
	 */
	private boolean fuzzyPress(MouseButtonEvent event, int button) {
		super.mouseClicked(event, false);
		handledFuzzyButton = event.button();
		minecraft.gameMode.handleInventoryButtonClick(menu.containerId, button); return true;
	}
	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		// Consumes only the release that matches a handled fuzzy press.
		if (event.button() == handledFuzzyButton) { handledFuzzyButton = -1; return true; }
		return super.mouseReleased(event);
	}
	@Override
	public void removed() {
		// Cleared so a press left pending when the screen closes cannot swallow a later release.
		handledFuzzyButton = -1;
		super.removed();
	}
	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		handledFuzzyButton = -1;
		// The input tank maps to button 1 and the output tank to button 2. A click outside both
		// falls through.
		if (event.button() == 1 && menu.getCarried().getItem() instanceof FuzzyIdentifierItem) {
			int button = checkClick((int)event.x(), (int)event.y(), 26, 17, 16, 52) ? 1
					: checkClick((int)event.x(), (int)event.y(), 134, 17, 16, 52) ? 2 : -1;
			if (button >= 0) return fuzzyPress(event, button);
		}
		// A right-click on the region at 156,39 sends button 0 and is consumed.
		if (event.button() == 1 && checkClick((int)event.x(), (int)event.y(), 156, 39, 8, 8)) {
			minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0);
			playClick();
			return true;
		}
		return super.mouseClicked(event, doubleClick);
	}
}

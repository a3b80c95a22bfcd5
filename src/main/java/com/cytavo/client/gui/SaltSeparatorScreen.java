/*
 * Draws the salt separator's container screen and routes its clicks. extractLabels paints the
 * background and then overlays the power and progress bars, two status lamps, the recipe icon,
 * five fluid bars, the salt gauge and four horizontal bars, all read from the menu's block entity.
 * extractTooltip reuses the same rectangles for hover text. A right-click while carrying a fuzzy
 * identifier over the salt gauge or one of the two buffer bars sends an inventory button id to the
 * server, and handledFuzzyButton then swallows that button's release. A click on the recipe slot
 * opens a recipe selector, and the chosen recipe is sent to the server as a payload.
 */
package com.cytavo.client.gui;

import com.hbm.client.gui.GUIElements;
import com.hbm.client.gui.GUIScreenRecipeSelector;
import com.hbm.client.gui.InfoContainerScreen;
import com.hbm.items.ModItems;
import com.hbm.items.machine.BlueprintsItem;
import com.hbm.packet.PacketWire;
import com.cytavo.blockentity.machine.lftr.SaltSeparatorBlockEntity;
import com.cytavo.client.CursedTaggedFluidTooltip;
import com.cytavo.client.render.CursedTaggedFluidGauge;
import com.cytavo.inventory.container.SaltSeparatorMenu;
import com.cytavo.inventory.fluid.TaggedFluidTank;
import com.cytavo.inventory.recipes.SaltSeparatorRecipe;
import com.cytavo.inventory.recipes.SaltSeparatorRecipes;
import com.cytavo.items.machine.FuzzyIdentifierItem;
import com.cytavo.packet.SaltSeparatorRecipePayload;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class SaltSeparatorScreen extends InfoContainerScreen<SaltSeparatorMenu> {
	private static final Identifier TEXTURE = Identifier.parse("cytavo:textures/gui/lftr/gui_separator.png");

	public SaltSeparatorScreen(SaltSeparatorMenu menu, Inventory inventory, Component title) {
		// The image is 176 by 256 pixels, and the inventory label sits at y 162 inside it.
		super(menu, inventory, title, 176, 256);
		this.inventoryLabelY = 162;
	}

	protected int titleCenterX() {
		return 70;
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		SaltSeparatorBlockEntity entity = this.menu.blockEntity();
		SaltSeparatorRecipe recipe = entity.module.getRecipe();
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 0,0, 0,0,176,256,256,256);

		// Scales stored power to the 61-pixel bar, multiplying in long before dividing. For
		// example, 500 of 1000 gives 30 pixels.
		int power = (int) ((this.menu.power() * 61L) / this.menu.maxPower());
		// The bar grows upward from y 79, and its source v of 61 minus power takes the bottom of
		// the texture strip, so the filled part stays anchored at the base.
		if (power > 0)
			graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 152,79-power, 176,61-power, 16,power, 256,256);
		// Progress is scaled to a 70-pixel strip and rounded up, so a progress of 0.5 gives 35
		// pixels and any positive value shows at least one.
		if (entity.module.progress > 0)
			graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 62,126, 176,61, (int)Math.ceil(70*entity.module.progress),16, 256,256);

		// After a processing step both lamps use the sprite at u 195. Otherwise, with a recipe
		// set, the left lamp uses u 192, and the right lamp lights only when stored power reaches
		// recipe.power. With no recipe, neither lamp is drawn.
		if (entity.didProcess) {
			graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 51,121, 195,0, 3,6, 256,256);
			graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 56,121, 195,0, 3,6, 256,256);
		} else if (recipe!=null) {
			graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 51,121, 192,0, 3,6, 256,256);
			if (this.menu.power() >= recipe.power) {
				graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 56,121, 192,0, 3,6, 256,256);
			}
		}

		// With no recipe selected, the slot shows a template folder instead of the recipe icon.
		graphics.item(recipe==null?new ItemStack(ModItems.TEMPLATE_FOLDER):recipe.getIcon(),8,126);

		// Tanks are spaced 18 pixels apart: the inputs sit at x 26 and 44, the outputs at x 80, 98
		// and 116.
		for (int i = 0; i < 2; i++)
			drawFluidBar(graphics,26+18*i,18,16,34, entity.inputTanks[i]);
		for (int i = 0; i < 3; i++)
			drawFluidBar(graphics,80+18*i,18,16,34, entity.outputTanks[i]);

		// The salt and buffer tanks are TaggedFluidTanks and use the tagged gauge helper, while
		// the concentration tanks use the plain horizontal bar.
		CursedTaggedFluidGauge.vertical(graphics,8,18,16,70,entity.salt);

		CursedTaggedFluidGauge.horizontal(graphics,8,99,52,7,entity.bufferInput);
		CursedTaggedFluidGauge.horizontal(graphics,80,99,52,7,entity.bufferOutput);

		drawFluidBarH(graphics,8,108,52,7,entity.concentrationInput);
		drawFluidBarH(graphics,80,108,52,7,entity.concentrationOutput);

		// This is the same rectangle as the power bar, which spans y 18 to 79.
		drawElectricityInfo(graphics, mouseX, mouseY, 152, 18, 16, 61, this.menu.power(), this.menu.maxPower());
		super.extractLabels(graphics, mouseX, mouseY);
	}

	/**
	 * Shows hover text for a tagged tank, built from the tank together with the block entity's
	 * salt type and converted to visual-order text for the tooltip.
	 */
	private void taggedInfo(GuiGraphicsExtractor graphics,int mouseX,int mouseY,int x,int y,int width,int height,TaggedFluidTank tank) {
		if (checkClick(mouseX,mouseY,x,y,width,height))
			graphics.setTooltipForNextFrame(this.font, CursedTaggedFluidTooltip.lines(tank,this.menu.blockEntity().saltType()).stream().map(Component::getVisualOrderText).toList(), mouseX, mouseY);
	}

	@Override
	protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		super.extractTooltip(graphics, mouseX, mouseY);
		SaltSeparatorBlockEntity entity = this.menu.blockEntity();

		// These hover rectangles must match the ones drawn in extractLabels, or the tooltips drift
		// off their bars.
		for (int i = 0; i < 2; i++)
			drawFluidGaugeInfo(graphics, mouseX, mouseY, 26+18*i, 18, 16, 34, entity.inputTanks[i]);
		for (int i = 0; i < 3; i++)
			drawFluidGaugeInfo(graphics, mouseX, mouseY, 80+18*i, 18, 16, 34, entity.outputTanks[i]);

		taggedInfo(graphics,mouseX,mouseY,8,18,16,70,entity.salt);

		taggedInfo(graphics,mouseX,mouseY,8,99,52,7,entity.bufferInput);
		taggedInfo(graphics,mouseX,mouseY,80,99,52,7,entity.bufferOutput);

		drawFluidGaugeInfo(graphics, mouseX, mouseY, 8, 108, 52, 7, entity.concentrationInput);
		drawFluidGaugeInfo(graphics, mouseX, mouseY, 80, 108, 52, 7, entity.concentrationOutput);

		// The 18 by 18 recipe slot encloses the icon drawn at 8,126.
		if (checkClick(mouseX, mouseY, 7, 125, 18, 18)) {
			SaltSeparatorRecipe recipe = entity.module.getRecipe();
			if (recipe == null)
				graphics.setTooltipForNextFrame(this.font, Component.translatable("gui.recipe.setRecipe").withStyle(ChatFormatting.YELLOW), mouseX, mouseY);
			else
				GUIElements.headedTooltip(graphics, this.font, recipe.print(), mouseX, mouseY);
		}
	}

	// Mouse button consumed by a fuzzy identifier press; its release is swallowed
	private int handledFuzzyButton = -1;

	/**
	 * Still runs the base click handling, then records the mouse button so its release is
	 * swallowed. It sends the button id to the server menu (0 for salt, 1 for the input buffer, 2
	 * for the output buffer) and returns true so the press goes no further.
	 */
	private boolean fuzzyPress(MouseButtonEvent event, int button) {
		super.mouseClicked(event, false);
		this.handledFuzzyButton = event.button();
		this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, button);
		return true;
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		// Only the release of the recorded button is consumed, and only once, because the field is
		// reset to -1.
		if (event.button() == this.handledFuzzyButton) {
			this.handledFuzzyButton = -1;
			return true;
		}
		return super.mouseReleased(event);
	}

	@Override
	public void removed() {
		// Clears a pending swallowed release so it cannot outlive the screen.
		this.handledFuzzyButton = -1;
		super.removed();
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Each new press clears the field first, so only a release that directly follows a fuzzy
		// press is swallowed.
		this.handledFuzzyButton = -1;
		// Button 1 is the right mouse button, and the branch applies only when the carried stack
		// is a fuzzy identifier.
		if (event.button() == 1 && this.menu.getCarried().getItem() instanceof FuzzyIdentifierItem) {
			int button = -1;
			int x = (int) event.x(), y = (int) event.y();
			// These rectangles are the salt gauge and the two buffer bars, and they match the
			// tagged tooltips in extractTooltip.
			if (checkClick(x, y, 8, 18, 16, 70))
				button = 0;
			else if (checkClick(x, y, 8, 99, 52, 7))
				button = 1;
			else if (checkClick(x, y, 80, 99, 52, 7))
				button = 2;
			if (button >= 0)
				return fuzzyPress(event, button);
		}
		// Any button opens the selector here. An empty recipe name is passed as null, and the pool
		// comes from the item in slot 1. The callback sends the container id with the selection to
		// the server.
		if (checkClick((int) event.x(), (int) event.y(), 7, 125, 18, 18)) {
			SaltSeparatorBlockEntity entity = this.menu.blockEntity();
			GUIScreenRecipeSelector.openSelector(SaltSeparatorRecipes.INSTANCE, entity.getBlockPos(), entity.module.getRecipeName().isEmpty() ? null : entity.module.getRecipeName(), 0, BlueprintsItem.grabPool(entity.getItem(1)), this,
					(pos, index, selection) -> PacketWire.sendToServer(new SaltSeparatorRecipePayload(this.menu.containerId, selection)));
			playClick();
			return true;
		}
		return super.mouseClicked(event, doubleClick);
	}
}

/*
 * Draws a crate screen whose background and text color follow the block's LIT property. It prints
 * the title, the inventory label and an energy figure shortened with a metric suffix. The energy
 * label is rebuilt only when lastSPK changes, and the last value and its component are cached in
 * previous and flux.
 */
package com.cytavo.client.gui;

import com.hbm.blockentity.machine.storage.CrateType;
import com.cytavo.inventory.container.TungstenCrateMenu;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class TungstenCrateScreen extends AbstractContainerScreen<TungstenCrateMenu> {
	public static final Identifier HOT = Identifier.parse("cytavo:textures/gui/storage/gui_crate_tungsten_hot.png");
	private static final DecimalFormat NUMBER = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
	private static final String[] SUFFIX = { "k", "M", "G", "T", "P", "E" };

	/**
	 * Starts at Long.MIN_VALUE so the first frame builds the label.
	 */
	private long previous = Long.MIN_VALUE;
	private Component flux;

	public TungstenCrateScreen(TungstenCrateMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, 176, 168);
	}

	/**
	 * Draws the background, title and labels directly instead of calling a super implementation.
	 */
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		boolean hot = this.menu.blockEntity().getBlockState().getValue(BlockStateProperties.LIT);
		// One of two fixed packed colors is chosen from the LIT state and shared by all three text
		// lines.
		int color = hot ? -13741 : -6250336;

		graphics.blit(RenderPipelines.GUI_TEXTURED, hot ? HOT : CrateType.TUNGSTEN.texture, 0, 0, 0, 0, this.imageWidth, this.imageHeight, 256, 256);
		graphics.text(this.font, this.title, (this.imageWidth - this.font.width(this.title)) / 2, 6, color, false);
		// With an image height of 168, both bottom labels sit at y 74. The energy label is
		// right-aligned 8 pixels from the edge.
		graphics.text(this.font, this.playerInventoryTitle, 8, this.imageHeight - 94, color, false);

		long energy = this.menu.blockEntity().lastSPK();
		if (energy != this.previous) {
			this.previous = energy;
			this.flux = Component.translatable("gui.cytavo.crate.energy", shorten(energy));
		}
		graphics.text(this.font, this.flux, this.imageWidth - 8 - this.font.width(this.flux), this.imageHeight - 94, color, false);
	}

	/**
	 * Tries powers of ten from 10^18 down to 10^3 in steps of three and uses the first that energy
	 * reaches. For example, 1,234,567 gives exponent 6, a value of 1.234567 rounded to 1.23, and
	 * "1.23M". Values below 1000 are printed as they are.
	 */
	private static String shorten(long energy) {
		for (int exponent = 18; exponent >= 3; exponent -= 3)
			if (energy >= Math.pow(10, exponent)) {
				double value = BigDecimal.valueOf(energy).movePointLeft(exponent).doubleValue();
				// Rounds to two decimals, and NUMBER always prints two decimals with a dot because
				// of Locale.ROOT.
				float round = Math.round(value * 100) / 100f;
				// exponent/3 - 1 maps 3 to "k" and each further step of three to the next suffix,
				// ending with 18 to "E".
				return NUMBER.format(round) + SUFFIX[exponent / 3 - 1];
			}
		return Long.toString(energy);
	}
}

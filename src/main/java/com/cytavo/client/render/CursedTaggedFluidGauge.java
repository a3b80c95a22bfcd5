/*
 * Draws a tagged fluid tank as a filling bar in a screen. vertical and horizontal measure the
 * covered length with filled, anchor the rectangle at the bottom or left edge, and pass it to
 * draw. draw tints the fluid's still sprite with the fluid's colour and tiles it in 16-pixel
 * steps. If no sprite resolves, it fills the rectangle with the flat colour instead.
 */
package com.cytavo.client.render;

import com.cytavo.inventory.fluid.TaggedFluidStack;
import com.cytavo.inventory.fluid.TaggedFluidTank;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.material.Fluid;

/**
 * Fill gauges of tagged fluid tanks in screens: the tank's fluid, in its still sprite and colour,
 * over the part of the gauge its fill covers.
 */
public final class CursedTaggedFluidGauge {
	/// Side of one sprite tile in GUI pixels.
	private static final int TILE = 16;

	private CursedTaggedFluidGauge() {}

	/// A gauge that fills from the bottom up.
	public static void vertical(GuiGraphicsExtractor graphics, int x, int y, int width, int height, TaggedFluidTank tank) {
		int filled = filled(tank, height);
		// The rectangle starts filled pixels above the bottom edge, so the fluid rises from the
		// bottom.
		if (filled > 0) draw(graphics, tank.contents().fluid(), x, y + height - filled, width, filled);
	}

	/// A gauge that fills from the left to the right.
	public static void horizontal(GuiGraphicsExtractor graphics, int x, int y, int width, int height, TaggedFluidTank tank) {
		int filled = filled(tank, width);
		if (filled > 0) draw(graphics, tank.contents().fluid(), x, y, filled, height);
	}

	/**
	 * Pixels covered out of size, rounded up so any fluid shows; a full tank fills the gauge. For
	 * example 3 000 of 12 000 mB on a 70-pixel gauge covers 18 pixels.
	 */
	static int filled(TaggedFluidTank tank, int size) {
		TaggedFluidStack contents = tank.contents();
		// An empty tank or a capacity of zero or less draws nothing, and this check also keeps the
		// division below away from zero.
		if (contents.isEmpty() || tank.capacity() <= 0) return 0;
		// The product is taken as a long so amount × size cannot overflow an int. Adding capacity
		// - 1 rounds up: 3000 × 70 = 210000, plus 11999 is 221999, and dividing by 12000 gives 18.
		// The min holds an overfilled tank at the gauge size.
		return (int) Math.min(size, ((long) contents.amount() * size + tank.capacity() - 1) / tank.capacity());
	}

	/// Tiles the fluid's sprite over the rectangle; a fluid without a sprite is a flat fill.
	private static void draw(GuiGraphicsExtractor graphics, Fluid fluid, int x, int y, int width, int height) {
		// The alpha byte is forced to opaque, so a colour that has no alpha still shows.
		int color = FuzzyItemModel.color(fluid) | 0xFF000000;
		TextureAtlasSprite sprite = CursedNativeFluidDisplay.still(fluid);
		if (sprite == null) {
			graphics.fill(x, y, x + width, y + height, color);
			return;
		}
		// The last row and column are drawn only as large as what remains: a 20-pixel-wide gauge
		// gets one 16-pixel column and one 4-pixel column.
		for (int top = 0; top < height; top += TILE)
			for (int left = 0; left < width; left += TILE)
				graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x + left, y + top,
						Math.min(TILE, width - left), Math.min(TILE, height - top), color);
	}
}

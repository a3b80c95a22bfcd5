/*
 * Shows the cursed DFC recipes in the recipe viewer as one panel per recipe. Each panel holds the
 * first input ingredient as a slot, the result as an output slot, a label, and the required flux.
 * fluxText shortens that flux to a 1000-based unit for the panel and can be reused elsewhere.
 */
package com.cytavo.integration.recipeviewer;

import com.hbm.blocks.ModBlocks;
import com.hbm.integration.recipeviewer.PageLayout;
import com.hbm.integration.recipeviewer.RecipePanel;
import com.hbm.integration.recipeviewer.TablePage;
import com.cytavo.inventory.recipes.CursedDfcRecipe;
import com.cytavo.inventory.recipes.CursedDfcRecipes;

import java.text.DecimalFormat;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class CursedDfcPage extends TablePage<CursedDfcRecipe> {
	public static final Identifier TEXTURE = Identifier.parse("cytavo:textures/gui/jei/gui_nei_dfc.png");
	private static final DecimalFormat FLUX = new DecimalFormat("0.00");

	public CursedDfcPage() {
		super(Identifier.parse("cytavo:dfc"),CursedDfcRecipe.class);
	}

	@Override
	public Component title() {
		return Component.translatable("jei.cytavo.dfc");
	}

	@Override
	public ItemStack icon() {
		return new ItemStack(ModBlocks.CRATE_TUNGSTEN);
	}

	public int width() {
		return 134;
	}

	public int height() {
		return 52;
	}

	@Override
	public List<CursedDfcRecipe> rows() {
		return CursedDfcRecipes.INSTANCE.recipes();
	}

	@Override
	public List<ItemStack> catalysts() {
		return List.of(icon());
	}

	@Override
	public void layout(CursedDfcRecipe recipe,PageLayout page) {
		// Only the first entry of inputItem becomes a slot, so each recipe is expected to have at
		// least one ingredient.
		page.input(60,31).items(recipe.inputItem[0].displayStacks());
		page.output(96,31).item(recipe.result());
	}

	@Override
	public void draw(CursedDfcRecipe recipe,GuiGraphicsExtractor graphics) {
		RecipePanel.region(graphics,TEXTURE,0,0,0,0,width(),height());
		RecipePanel.leftAligned(graphics,Component.translatable("gui.cytavo.recipe.dfc.spark"),8,8,-12566464);
		RecipePanel.rightAligned(graphics,Component.literal(fluxText(recipe.requiredFlux())),80,8,-5756402);
	}

	/** Formats flux in 1000-based units with two decimals; values below 1000 are printed as-is. */
	public static String fluxText(long flux) {
		long divisor = 1L;
		int unit = -1;
		// The unit < 5 cap stops at 'E', index 5 of "kMGTPE". Example: for 1,500,000 the divisor
		// grows 1 → 1000 → 1,000,000 and unit goes -1 → 0 → 1, so the text is "1.50M".
		while (unit < 5 && (double) flux / divisor >= 1000) {
			divisor *= 1000L;
			unit++;
		}
		// No division happened, so the exact value is printed; 999 gives "999".
		if (unit < 0) return Long.toString(flux);
		// The scaled value is rounded to hundredths first, so the two-decimal format only pads.
		// For example, 1.5 becomes "1.50".
		float scaled = Math.round((double) flux / divisor * 100.0) / 100.0F;
		return FLUX.format(scaled) + "kMGTPE".charAt(unit);
	}
}

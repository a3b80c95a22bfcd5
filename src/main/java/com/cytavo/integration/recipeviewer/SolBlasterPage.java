/*
 * Shows the sol blaster's recipes in the recipe viewer, one row per recipe of kind PRIMARY. Each
 * row has one input ingredient and one result, drawn over a 109 by 19 region of the blaster
 * texture. Unlike the other pages here, its constructor and texture are public.
 */
package com.cytavo.integration.recipeviewer;

import com.hbm.integration.recipeviewer.PageLayout;
import com.hbm.integration.recipeviewer.RecipePanel;
import com.hbm.integration.recipeviewer.TablePage;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.inventory.recipes.SolBlasterRecipe;
import com.cytavo.inventory.recipes.SolBlasterRecipes;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** sol_blaster — the sol blaster's recipes; a row per PRIMARY recipe. */
public final class SolBlasterPage extends TablePage<SolBlasterRecipe> {
	public static final Identifier TEXTURE =
			Identifier.parse("cytavo:textures/gui/jei/blaster.png");

	public SolBlasterPage() {
		super(Identifier.parse("cytavo:sol_blaster"), SolBlasterRecipe.class);
	}

	@Override
	public Component title() {
		return Component.translatable("jei.cytavo.sol_blaster");
	}

	@Override
	public ItemStack icon() {
		return new ItemStack(CursedBlocks.SOL_BLASTER.get());
	}

	public int width() {
		return 109;
	}

	public int height() {
		return 19;
	}

	/**
	 * The list is rebuilt from SolBlasterRecipes on each call, so recipes added later appear
	 * without re-creating the page.
	 */
	@Override
	public List<SolBlasterRecipe> rows() {
		// Only the primary recipes are listed.
		return SolBlasterRecipes.INSTANCE.recipes().stream()
				.filter(row -> row.kind() == SolBlasterRecipe.Kind.PRIMARY).toList();
	}

	@Override
	public List<ItemStack> catalysts() {
		return List.of(icon());
	}

	@Override
	public void layout(SolBlasterRecipe recipe, PageLayout page) {
		// Only the first input ingredient is shown, with all of its display stacks in one slot.
		page.input(2, 2).items(recipe.inputItem[0].displayStacks());
		page.output(92, 2).item(recipe.result());
	}

	@Override
	public void draw(SolBlasterRecipe recipe, GuiGraphicsExtractor graphics) {
		// The size is written as literals equal to width() and height(), so changing those methods
		// alone will not resize the drawn region.
		RecipePanel.region(graphics, TEXTURE, 0, 0, 33, 33, 109, 19);
	}
}

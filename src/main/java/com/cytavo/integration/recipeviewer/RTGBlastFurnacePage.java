/*
 * Shows the RTG blast furnace's recipe table in the recipe viewer and links it to the base RTG
 * page. register() adds this page. It then replaces the base RTG page, through CursedRecipePages,
 * with one that also lists the furnace among its catalysts, and adds two click areas on the
 * furnace screen. rows() reads recipes from RTGBlastFurnaceRecipes on every call. Secret recipes
 * are hidden only when the interaction config asks for it.
 */
package com.cytavo.integration.recipeviewer;

import com.hbm.config.InteractionConfig;
import com.hbm.integration.recipeviewer.GenericMachinePage;
import com.hbm.integration.recipeviewer.PageLayout;
import com.hbm.integration.recipeviewer.RTGPage;
import com.hbm.integration.recipeviewer.RecipePage;
import com.hbm.integration.recipeviewer.RecipePages;
import com.hbm.integration.recipeviewer.RecipePanel;
import com.hbm.integration.recipeviewer.TablePage;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.client.gui.RTGBlastFurnaceScreen;
import com.cytavo.inventory.recipes.RTGBlastFurnaceRecipe;
import com.cytavo.inventory.recipes.RTGBlastFurnaceRecipes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** rtg_blast_furnace — the RTG di-furnace's recipes. */
public final class RTGBlastFurnacePage extends TablePage<RTGBlastFurnaceRecipe> {
	private static final Identifier TEXTURE =
			Identifier.parse("cytavo:textures/gui/processing/gui_rtg_difurnace.png");

	private RTGBlastFurnacePage() {
		super(Identifier.parse("cytavo:rtg_blast_furnace"), RTGBlastFurnaceRecipe.class);
	}

	public static void register() {
		var page = new RTGBlastFurnacePage();
		RecipePages.addon(page);
		// The base rtg page, re-laid so that the di-furnace is listed among its machines.
		CursedRecipePages.replace(new RTGPage() {
			@Override
			public List<ItemStack> catalysts() {
				// Starts from RecipePages.RTG's catalysts, copied into a new mutable list on every
				// call, then appends the furnace.
				var items = new ArrayList<>(RecipePages.RTG.catalysts());
				items.add(new ItemStack(CursedBlocks.MACHINE_DIFURNACE_RTG.get()));
				return items;
			}

			@Override
			public void layout(Recipe recipe, PageLayout page) {
				page.input(48, 24).background().item(recipe.pellet());
				page.output(102, 24).background().item(recipe.depleted());
				// The catalyst slot receives the whole list, furnace included.
				page.catalyst(75, 31).items(catalysts());
			}
		});
		// Click areas on the furnace screen: one opens this page, the other the rtg page.
		RecipePages.addonClickArea(RTGBlastFurnaceScreen.class, 102, 36, 21, 14, page);
		// The raw cast lets RecipePages.RTG be passed as the page these clicks open.
		RecipePages.addonClickArea(RTGBlastFurnaceScreen.class, 58, 36, 18, 16, (RecipePage) RecipePages.RTG);
	}

	@Override
	public Component title() {
		return Component.translatable("container.diFurnaceRTG");
	}

	@Override
	public ItemStack icon() {
		return new ItemStack(CursedBlocks.MACHINE_DIFURNACE_RTG.get());
	}

	public int width() {
		return 166;
	}

	public int height() {
		return 65;
	}

	@Override
	public List<RTGBlastFurnaceRecipe> rows() {
		// Not cached: recipes present at the time of the call are listed.
		return RTGBlastFurnaceRecipes.INSTANCE.recipes();
	}

	@Override
	public List<ItemStack> catalysts() {
		return List.of(icon());
	}

	@Override
	public boolean hidden(RTGBlastFurnaceRecipe recipe) {
		// Both must hold; with the config flag off, secret recipes are shown as well.
		return InteractionConfig.recipeViewerHidesSecrets && GenericMachinePage.isSecret(recipe);
	}

	@Override
	public void layout(RTGBlastFurnaceRecipe recipe, PageLayout page) {
		// Reads input ingredients 0 and 1, so a recipe with fewer than two inputs makes this throw
		// ArrayIndexOutOfBoundsException.
		page.input(75, 7).items(recipe.inputItem[0].displayStacks());
		page.input(75, 43).items(recipe.inputItem[1].displayStacks());
		page.output(129, 25).item(recipe.result());
	}

	@Override
	public void draw(RTGBlastFurnaceRecipe recipe, GuiGraphicsExtractor graphics) {
		// The region is taken from offset 5,11 of the furnace GUI texture and sized by width() and
		// height().
		RecipePanel.region(graphics, TEXTURE, 0, 0, 5, 11, width(), height());
	}
}

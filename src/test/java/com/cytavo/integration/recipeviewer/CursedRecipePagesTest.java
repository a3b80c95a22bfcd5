/*
 * Checks that CursedRecipePages.apply swaps registered pages in for the host pages that share
 * their id, keeping the host's order, and that replace refuses bad registrations. Before anything
 * is registered, apply returns the very list it was given. After both register calls, it returns a
 * new list whose ids match the host's position by position, and a repeat call returns that same
 * list object again.
 */
package com.cytavo.integration.recipeviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.hbm.integration.recipeviewer.GenericMachinePage;
import com.hbm.integration.recipeviewer.RecipePage;
import com.hbm.integration.recipeviewer.RecipePages;
import com.hbm.inventory.recipes.ShredderRecipe;
import com.hbm.inventory.recipes.loader.GenericRecipe;

import java.util.List;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** Logic only: the client entries' recipe pages replace the host's own by id, each once (no viewer runs here). */
class CursedRecipePagesTest {
	@Test
	void theClientsPagesReplaceTheHostsByIdOnce() {
		TestServer.get();
		List<RecipePage<?>> fixed = RecipePages.fixed();
		// With nothing registered the input list itself comes back, not a copy.
		assertSame(fixed, CursedRecipePages.apply(fixed), "nothing replaced yet");
		// as both client entries do
		RTGBlastFurnacePage.register();
		CursedMachinePages.register();

		List<RecipePage<?>> pages = CursedRecipePages.apply(fixed);
		assertEquals(fixed.stream().map(RecipePage::id).toList(), pages.stream().map(RecipePage::id).toList());
		// The first thirteen positions hold the addon's machine pages.
		for (int i = 0; i < 13; i++) assertInstanceOf(CursedMachinePage.class, pages.get(i));
		// indexOf finds where the host list puts the crystallizer; the page that replaced it there
		// must be of the ACIDIZER kind.
		assertEquals(CursedMachinePage.Kind.ACIDIZER, ((CursedMachinePage<?>) pages.get(fixed.indexOf(RecipePages.CRYSTALLIZER))).kind());
		// The last page's catalysts include the RTG blast furnace item.
		assertTrue(pages.getLast().catalysts().stream().anyMatch(stack -> stack.is(CursedBlocks.MACHINE_DIFURNACE_RTG.get().asItem())));
		// A second apply hands back the same list instance, not a fresh one.
		assertSame(pages, CursedRecipePages.apply(fixed));

		// a page id the host lacks, a changed row type, a second replacement: refused
		assertThrows(IllegalArgumentException.class, () -> CursedRecipePages.replace(new GenericMachinePage<>(Identifier.parse("hbm:nothing"), GenericRecipe.class)));
		// The purex id exists, but a page with a different row type is also refused with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> CursedRecipePages.replace(new GenericMachinePage<>(Identifier.parse("hbm:purex"), ShredderRecipe.class)));
		// Purex was already replaced by the register calls above, so a second replacement throws
		// IllegalStateException instead.
		assertThrows(IllegalStateException.class, () -> CursedRecipePages.replace(new CursedMachinePage<>(RecipePages.PUREX, CursedMachinePage.Kind.PUREX)));
	}
}

/*
 * Defines two addon recipe-viewer pages for the leafiarod items, and register() adds both.
 * Uncrafting gives a row to each rod that names a base item and shows it splitting into that item
 * and the empty rod. Breeding pairs each rod that names a decay product with the rod whose
 * function matches it. Both pages build their rows once, when the page object is created, from
 * CursedItems.CYTAVO_RODS. Each row id is derived from the page id plus the input rod's registry
 * path.
 */
package com.cytavo.integration.recipeviewer;

import com.hbm.blocks.ModBlocks;
import com.hbm.integration.recipeviewer.PageIds;
import com.hbm.integration.recipeviewer.PageLayout;
import com.hbm.integration.recipeviewer.RecipePage;
import com.hbm.integration.recipeviewer.RecipePages;
import com.hbm.integration.recipeviewer.RecipePanel;
import com.hbm.util.TooltipStyle;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.CursedItems;
import com.cytavo.items.machine.CytavoFuelItem;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/** The leafiarod pages: uncrafting and decay. */
public final class CytavoRodPages {
	private CytavoRodPages() {
	}

	public static void register() {
		// Both constructors are private, so within this code these pages are created only here.
		RecipePages.addon(new Uncrafting());
		RecipePages.addon(new Breeding());
	}

	/** A rod back into its base item and the empty rod; a row per rod with a base item. */
	public static final class Uncrafting extends RecipePage<CytavoFuelItem> {
		private static final Identifier TEXTURE =
				Identifier.parse("cytavo:textures/gui/jei/generic_fuel_uncrafting.png");

		/**
		 * Computed once per page object. Every handle is cast to CytavoFuelItem, so a non-fuel
		 * entry would throw ClassCastException here. Rods whose base item is null get no row.
		 */
		private final List<CytavoFuelItem> rows = CursedItems.CYTAVO_RODS.stream()
				.map(handle -> (CytavoFuelItem) handle.get())
				.filter(rod -> rod.definition.baseItem != null).toList();

		private Uncrafting() {
			super(Identifier.parse("cytavo:generic_rod_uncrafting"), CytavoFuelItem.class);
		}

		@Override
		public Component title() {
			return Component.translatable("info.leafiarod.jei.name");
		}

		@Override
		public ItemStack icon() {
			return new ItemStack(CursedItems.CYTAVO_ROD.get());
		}

		public int width() {
			return 96;
		}

		public int height() {
			return 56;
		}

		@Override
		public List<CytavoFuelItem> rows() {
			return rows;
		}

		@Override
		public Identifier rowId(CytavoFuelItem rod) {
			// A rod whose registry path is p gets the id derived from this page's id and p, so row
			// ids stay distinct as long as rod paths do.
			return PageIds.derived(id(), BuiltInRegistries.ITEM.getKey(rod).getPath());
		}

		@Override
		public List<ItemStack> catalysts() {
			return List.of(new ItemStack(Blocks.CRAFTING_TABLE));
		}

		@Override
		public void layout(CytavoFuelItem rod, PageLayout page) {
			// The rod goes in the top-left input slot; the two outputs sit side by side, the base
			// stack first and then the empty rod.
			page.input(3, 3).item(rod);
			page.output(59, 13).item(rod.definition.baseStack());
			page.output(77, 13).item(CursedItems.CYTAVO_ROD.get());
		}

		@Override
		public void draw(CytavoFuelItem rod, GuiGraphicsExtractor graphics) {
			RecipePanel.region(graphics, TEXTURE, 0, 0, 0, 0, width(), height());
			// The dark grey note, wrapped into centred lines below the panel.
			int y = 39;
			for (Component line : TooltipStyle.lines(Component.translatable("info.leafiarod.jei.message"))) {
				RecipePanel.centred(graphics, line, width() / 2, y, -12566464);
				y += 9;
			}
		}
	}

	/** A rod and the rod it decays into. */
	public record Decay(CytavoFuelItem input, CytavoFuelItem output) {
	}

	/** The decay of each rod into its {@code decayProduct}; a row per decaying rod. */
	public static final class Breeding extends RecipePage<Decay> {
		private static final Identifier TEXTURE =
				Identifier.parse("cytavo:textures/gui/jei/gui_nei_fusion.png");

		/**
		 * For each decaying rod, all rods are searched for the first whose function equals the
		 * decay product. A product that matches no rod makes orElseThrow throw
		 * NoSuchElementException while the page is built. The search scans the rod list once for
		 * each decaying rod.
		 */
		private final List<Decay> rows = CursedItems.CYTAVO_RODS.stream()
				.map(handle -> (CytavoFuelItem) handle.get())
				.filter(rod -> rod.definition.decayProduct != null)
				.map(rod -> new Decay(rod, CursedItems.CYTAVO_RODS.stream()
						.map(handle -> (CytavoFuelItem) handle.get())
						.filter(product -> product.definition.function.equals(rod.definition.decayProduct))
						.findFirst().orElseThrow()))
				.toList();

		private Breeding() {
			super(Identifier.parse("cytavo:generic_rod_decay"), Decay.class);
		}

		@Override
		public Component title() {
			return Component.translatable("info.leafiarod.jei.decay");
		}

		@Override
		public ItemStack icon() {
			return new ItemStack(CursedBlocks.LWR_ELEMENT.get());
		}

		public int width() {
			return 109;
		}

		public int height() {
			return 19;
		}

		@Override
		public List<Decay> rows() {
			return rows;
		}

		@Override
		public Identifier rowId(Decay row) {
			// Keyed by the input rod only; each rod gives at most one decay row, so ids stay
			// distinct.
			return PageIds.derived(id(), BuiltInRegistries.ITEM.getKey(row.input()).getPath());
		}

		@Override
		public List<ItemStack> catalysts() {
			return List.of(new ItemStack(CursedBlocks.LWR_ELEMENT.get()),
					new ItemStack(CursedBlocks.REACTOR_ELEMENT.get()),
					new ItemStack(CursedBlocks.REACTOR_ELEMENT_BLANK.get()),
					new ItemStack(ModBlocks.REACTOR_ZIRNOX.get()),
					new ItemStack(ModBlocks.REACTOR_RESEARCH.get()),
					new ItemStack(CursedBlocks.MACHINE_DIFURNACE_RTG.get()),
					new ItemStack(CursedBlocks.HEATER_RT.get()));
		}

		@Override
		public void layout(Decay row, PageLayout page) {
			page.input(2, 2).item(row.input());
			page.output(92, 2).item(row.output());
		}

		@Override
		public void draw(Decay row, GuiGraphicsExtractor graphics) {
			// Draws a 109 by 19 region taken from texture offset 33,33, with the slots at x 2 and
			// x 92.
			RecipePanel.region(graphics, TEXTURE, 0, 0, 33, 33, width(), height());
		}
	}
}

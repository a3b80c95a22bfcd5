/*
 * Checks, against the test server's loaded data, that the addon's machine recipe tables return the
 * right recipe for given inputs, and that its special crafting recipes match and assemble from a
 * crafting grid. It also checks that malformed table JSON is refused, either by the codec or later
 * by materialize. Every test calls TestServer.get() first, so the server and its recipe data are
 * up before any lookup. craft asks the server's RecipeManager for an HbmCustomRecipe matching a
 * row-major grid; item and firstIn find items in the item registry by id or by tag.
 */
package com.cytavo.inventory.recipes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blockentity.machine.SolBlasterProcesses;
import com.cytavo.blockentity.machine.pwr.PWRDebrisKind;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.pwr.PWRTerminalBlock;
import com.cytavo.items.CursedItems;
import com.cytavo.items.machine.CytavoFuelItem;
import com.cytavo.items.machine.PWRDebrisItems;
import com.hbm.inventory.recipes.crafting.HbmCustomRecipe;
import com.hbm.items.ModItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.state.BlockState;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import org.junit.jupiter.api.Test;

/** The addon's recipe tables find their data-pack recipes; its special crafting recipes craft from the server's recipes. */
class RecipeTablesAndCraftingTest {
	/**
	 * Builds a stack of the given count for the item registered under the namespaced id.
	 */
	private static ItemStack item(String id, int count) {
		return new ItemStack(BuiltInRegistries.ITEM.getValue(net.minecraft.resources.Identifier.parse(id)), count);
	}

	/**
	 * The grid is row-major and its height is grid.size() / width, so 9 stacks at width 3 form a
	 * 3x3 grid and 4 stacks at width 2 form a 2x2 grid. The grid size should therefore be a
	 * multiple of width.
	 */
	private static Optional<RecipeHolder<HbmCustomRecipe>> craft(List<ItemStack> grid, int width) {
		ServerLevel level = TestServer.get().overworld();
		// Returns the matching recipe of this type, or an empty Optional when nothing matches.
		return TestServer.get().getRecipeManager().getRecipeFor(HbmCustomRecipe.TYPE, CraftingInput.of(width, grid.size() / width, grid), level);
	}

	@Test
	void machineTablesLookUpTheirRecipes() {
		TestServer.get();
		ItemStack thorium = item("hbm:ingot_thorium", 2);
		ItemStack coal = new ItemStack(Items.COAL, 5);
		RTGBlastFurnaceRecipe furnace = RTGBlastFurnaceRecipes.INSTANCE.find(coal, thorium);
		assertNotNull(furnace);
		// The lookup ignores input order: swapping coal and thorium returns the very same recipe
		// instance.
		assertSame(furnace, RTGBlastFurnaceRecipes.INSTANCE.find(thorium, coal));
		assertTrue(furnace.result().is(item("hbm:ingot_uranium233", 1).getItem()));
		// cost0 and cost1 give how much of each input one run takes: here 1 coal and 2 thorium.
		assertEquals(1, furnace.cost0(coal, thorium));
		assertEquals(2, furnace.cost1(coal, thorium));
		// One thorium is below the 2 the recipe needs, so the amounts check fails even though the
		// recipe would match.
		assertFalse(furnace.hasAmounts(coal, item("hbm:ingot_thorium", 1)));
		// An empty second input finds no recipe at all.
		assertNull(RTGBlastFurnaceRecipes.INSTANCE.find(coal, ItemStack.EMPTY));

		CursedDfcRecipe dfc = CursedDfcRecipes.INSTANCE.find(item("hbm:ingot_uranium", 1));
		assertNotNull(dfc);
		assertEquals(100_000L, dfc.requiredFlux());
		assertTrue(dfc.result().is(item("hbm:ingot_schraranium", 1).getItem()));
		// Coal has no DFC recipe.
		assertNull(CursedDfcRecipes.INSTANCE.find(coal));

		// The sol blaster's explicit recipes win over its fallbacks: fissite turns to mysticite, the
		// destroy recipe eats balefire powder, and only the primary one is automatic input.
		assertTrue(SolBlasterProcesses.process(item("cytavo:ingot_fissite", 1)).is(item("cytavo:ingot_mysticite", 1).getItem()));
		// An empty result is what the destroy recipe gives for balefire powder.
		assertTrue(SolBlasterProcesses.process(item("hbm:powder_balefire", 1)).isEmpty());
		assertTrue(SolBlasterRecipes.INSTANCE.validAutomaticInput(item("cytavo:ingot_fissite", 1)));
		assertFalse(SolBlasterRecipes.INSTANCE.validAutomaticInput(item("hbm:powder_balefire", 1)));

		// Salt separator recipes are fetched by their recipe id rather than by their inputs.
		SaltSeparatorRecipe salt = SaltSeparatorRecipes.INSTANCE.get("cytavo:salt_separator/uranium233");
		assertNotNull(salt);
		assertEquals(1000, salt.saltAmount());
	}

	@Test
	void specialCraftingRecipesCraft() {
		TestServer.get();
		// Nine restorable fragments of one block give the block back with its state.
		BlockState origin = CursedBlocks.LWR_TERMINAL.get().defaultBlockState().setValue(PWRTerminalBlock.FACING, Direction.EAST);
		ItemStack piece = PWRDebrisItems.fragment(PWRDebrisKind.CONCRETE, origin);
		List<ItemStack> grid = Collections.nCopies(9, piece);
		// orElseThrow fails the test if no recipe matches the grid.
		var restoration = craft(grid, 3).orElseThrow();
		ItemStack restored = restoration.value().assemble(CraftingInput.of(3, 3, grid));
		assertSame(CursedBlocks.LWR_TERMINAL.get().asItem(), restored.getItem());
		// The restored item carries the origin state in its BLOCK_STATE component.
		assertEquals("east", restored.get(DataComponents.BLOCK_STATE).properties().get("facing"));

		// One fresh fuel rod alone in the grid unpacks to its material.
		CytavoFuelItem rod = CursedItems.CYTAVO_RODS.stream().map(handle -> handle.get())
				.filter(fuel -> fuel.definition.baseItem != null && BuiltInRegistries.ITEM.containsKey(fuel.definition.baseItem))
				.findFirst().orElseThrow();
		// A 2x2 grid that is empty except for the bottom-right cell at index 3.
		List<ItemStack> single = new ArrayList<>(Collections.nCopies(4, ItemStack.EMPTY));
		single.set(3, new ItemStack(rod));
		var unpacking = craft(single, 2).orElseThrow();
		assertSame(BuiltInRegistries.ITEM.getValue(rod.definition.baseItem), unpacking.value().assemble(CraftingInput.of(2, 2, single)).getItem());
		single.set(0, new ItemStack(rod));
		// With a second rod in the grid, nothing matches: the recipe wants the rod alone.
		assertTrue(craft(single, 2).isEmpty());

		// The AM rifle's grid crafts the rifle.
		List<ItemStack> rifle = List.of(
				new ItemStack(firstIn(com.hbm.inventory.material.MaterialTagRegistry.SRN.crystal())), new ItemStack(ModItems.CIRCUIT_BISMOID.get()), ItemStack.EMPTY,
				new ItemStack(firstIn(com.hbm.inventory.material.MaterialTagRegistry.ANY_BISMOIDBRONZE.barrelLight())), new ItemStack(firstIn(com.cytavo.items.weapon.AMRifleParts.ULTRA_ALLOY.receiverLight())), new ItemStack(CursedItems.CELLS_MYSTICITE_FILLED.get()),
				new ItemStack(firstIn(com.hbm.inventory.material.MaterialTagRegistry.BIGMT.mechanism())), new ItemStack(firstIn(com.hbm.inventory.material.MaterialTagRegistry.ANY_HARDPLASTIC.grip())), ItemStack.EMPTY);
		var am = craft(rifle, 3).orElseThrow();
		assertSame(CursedItems.GUN_CYTAVO_AMRIFLE.get(), am.value().assemble(CraftingInput.of(3, 3, rifle)).getItem());
	}

	@Test
	void malformedTableRecipesAreRefused() {
		TestServer.get();
		// A DFC recipe needs a positive flux, one single input and one output; a sol blaster destroy
		// recipe gives nothing; a blast furnace recipe takes two inputs.
		assertTrue(CursedDfcRecipe.MAP_CODEC.codec().parse(JsonOps.INSTANCE, json("""
				{"name": "t:dfc", "required_flux": 0, "input_items": [{"ingredient": ["minecraft:coal"]}], "output_items": [{"id": "minecraft:charcoal"}]}""")).isError());
		CursedDfcRecipe doubled = CursedDfcRecipe.MAP_CODEC.codec().parse(JsonOps.INSTANCE, json("""
				{"name": "t:dfc", "required_flux": 5, "input_items": [{"ingredient": ["minecraft:coal"], "count": 2}], "output_items": [{"id": "minecraft:charcoal"}]}""")).getOrThrow();
		assertThrows(IllegalArgumentException.class, doubled::materialize);
		SolBlasterRecipe destroy = SolBlasterRecipe.MAP_CODEC.codec().parse(JsonOps.INSTANCE, json("""
				{"name": "t:sol", "kind": "destroy", "input_items": [{"ingredient": ["minecraft:coal"]}], "output_items": [{"id": "minecraft:charcoal"}]}""")).getOrThrow();
		assertThrows(IllegalArgumentException.class, destroy::materialize);
		RTGBlastFurnaceRecipe single = RTGBlastFurnaceRecipe.MAP_CODEC.codec().parse(JsonOps.INSTANCE, json("""
				{"name": "t:rtg", "input_items": [{"ingredient": ["minecraft:coal"]}], "output_items": [{"id": "minecraft:charcoal"}]}""")).getOrThrow();
		assertThrows(IllegalArgumentException.class, single::materialize);
	}

	/**
	 * Turns the text blocks into Gson trees that the codecs read through JsonOps.
	 */
	private static JsonElement json(String text) {
		return JsonParser.parseString(text);
	}

	private static net.minecraft.world.item.Item firstIn(net.minecraft.tags.TagKey<net.minecraft.world.item.Item> tag) {
		// Walks the whole item registry in order and returns the first item whose stack is in the
		// tag, so registry order decides which item is used. The AssertionError fails the test
		// when the tag has no item.
		for (var item : BuiltInRegistries.ITEM) if (new ItemStack(item).is(tag)) return item;
		throw new AssertionError("no item in " + tag);
	}
}

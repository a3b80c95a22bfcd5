/*
 * Builds reactor debris from a block state and checks that the debris remembers that state. It
 * also checks that PWRDebrisRestoration turns a full 3x3 grid of matching restorable pieces back
 * into the block's item, with its properties kept. Fragments come from PWRDebrisItems.fragment,
 * which picks the item from the debris kind and the block. The recipe is then asked both whether a
 * grid matches and what it assembles.
 */
package com.cytavo.items.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blockentity.machine.pwr.PWRDebrisKind;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.elevator.ElevatorShaftBlock;
import com.cytavo.inventory.recipes.PWRDebrisRestoration;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.items.CursedItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** Debris of a wrecked reactor remembers its block; nine restorable pieces of one state give the block back with it (the recipe's lookup: RecipeTablesAndCraftingTest). */
class PWRDebrisTest {
	/**
	 * Every slot holds the same stack reference, not nine separate copies, so all nine pieces
	 * carry one identical origin state.
	 */
	private static CraftingInput nine(ItemStack stack) {
		return CraftingInput.of(3, 3, new ArrayList<>(Collections.nCopies(9, stack)));
	}

	@Test
	void fragmentsRememberTheirBlockAndOnlyNineRestorablePiecesOfOneStateRestoreIt() {
		var level = TestServer.get().overworld();
		// FACING is set to EAST so the round trip can be checked for a specific property value,
		// not only the block.
		BlockState original = CursedBlocks.ELEVATOR_SHAFT.get().defaultBlockState().setValue(ElevatorShaftBlock.FACING, Direction.EAST);
		// A CONCRETE fragment of an ordinary block becomes an LWR piece. A BLANK one becomes
		// shrapnel, and glass becomes a shard whatever the kind.
		ItemStack piece = PWRDebrisItems.fragment(PWRDebrisKind.CONCRETE, original);
		assertTrue(piece.is(CursedItems.LWR_PIECE.get()));
		assertEquals(original, piece.get(CursedDataComponents.ORIGIN.get()).state());
		ItemStack restored = PWRDebrisRestoration.INSTANCE.assemble(nine(piece));
		assertTrue(restored.is(CursedBlocks.ELEVATOR_SHAFT.get().asItem()));
		// Map.of equality means the BLOCK_STATE component holds exactly this one property, with
		// its value as the lowercase string.
		assertEquals(Map.of("facing", "east"), restored.get(DataComponents.BLOCK_STATE).properties());

		ItemStack shrapnel = PWRDebrisItems.fragment(PWRDebrisKind.BLANK, original);
		assertTrue(shrapnel.is(CursedItems.LWR_SHRAPNEL.get()));
		// Shrapnel is restorable too; only matches is checked for it, not the assembled result.
		assertTrue(PWRDebrisRestoration.INSTANCE.matches(nine(shrapnel), level));
		// glass always breaks into shards, which cannot be restored
		ItemStack shard = PWRDebrisItems.fragment(PWRDebrisKind.CONCRETE, CursedBlocks.SLOP_REACTOR_GLASS.get().defaultBlockState());
		assertTrue(shard.is(CursedItems.LWR_SHARD.get()));
		assertFalse(PWRDebrisRestoration.INSTANCE.matches(nine(shard), level));
		List<ItemStack> mixed = new ArrayList<>(Collections.nCopies(9, shrapnel));
		// Index 4 is the centre of the row-major 3x3 grid. One piece whose origin faces SOUTH
		// breaks the one-state rule for the whole grid.
		mixed.set(4, PWRDebrisItems.fragment(PWRDebrisKind.BLANK, original.setValue(ElevatorShaftBlock.FACING, Direction.SOUTH)));
		assertFalse(PWRDebrisRestoration.INSTANCE.matches(CraftingInput.of(3, 3, mixed), level));
		// An empty slot fails as well, so all nine slots must be filled.
		mixed.set(4, ItemStack.EMPTY);
		assertFalse(PWRDebrisRestoration.INSTANCE.matches(CraftingInput.of(3, 3, mixed), level));
		// On a non-matching grid, assemble returns an empty stack rather than throwing or
		// producing a block.
		assertTrue(PWRDebrisRestoration.INSTANCE.assemble(CraftingInput.of(3, 3, mixed)).isEmpty());
	}
}

/*
 * Asks the host's BulkBindings for the kind of the addon's regex filter block and checks that its
 * binding object is the addon's. It runs the relevance and cell hooks on that block's state. It
 * then checks that the published types list each class once, with block entities before blocks.
 */
package com.cytavo.bulk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.RegexFilterBlock;

import java.util.HashSet;
import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** The host finds the addon's bulk bindings and dispatches each published class's hooks by its kind. */
class BulkBindingsTest {
	@Test
	void hostFindsTheBindingsAndDispatchesByKind() {
		// Called only to have the test server running; its result is unused.
		TestServer.get();
		// The host's BulkBindings is spelled out in full because this package has its own class of
		// the same name.
		com.hbm.world.bulk.BulkBindings.Kind filter = com.hbm.world.bulk.BulkBindings.of(RegexFilterBlock.class);
		assertInstanceOf(BulkBindings.class, filter.bindings());
		// Kind 35 is at or above 24, so it falls in the block range checked below.
		assertEquals(35, filter.kind());
		// A class that was never published gets no kind, so the lookup returns null.
		assertNull(com.hbm.world.bulk.BulkBindings.of(Block.class));
		BlockState state = CursedBlocks.REGEX_FILTER.get().defaultBlockState();
		assertTrue(filter.bindings().relevant(filter.kind(), state));
		assertFalse(filter.bindings().cell(filter.kind(), state), "a ticking block is no cell");
		// a kind's hooks are its class's: another block fails
		assertThrows(ClassCastException.class, () -> filter.bindings().relevant(filter.kind(), Blocks.STONE.defaultBlockState()));

		// the kinds the switches name: 0..23 block entities, 24.. blocks, each published once
		Class<?>[] types = filter.bindings().types();
		// The set is the same size as the array only if no class appears twice.
		assertEquals(types.length, new HashSet<>(List.of(types)).size());
		// Kinds 0 to 23 must be block entity classes and the rest block classes. The message names
		// the kind and class that fail.
		for (int kind = 0; kind < types.length; kind++)
			assertTrue((kind < 24 ? BlockEntity.class : Block.class).isAssignableFrom(types[kind]), kind + " " + types[kind]);
	}
}

/*
 * Checks two things. Position contracts find a duct's conductor only when asked from a side, and a
 * cache made from one stops returning it once the block is gone. Cell faces filed for a chunk are
 * suspended and resumed as that chunk is demoted and promoted, and a face that leaves hears
 * nothing more. Last, CellFaces.remote tells whether a position lies outside a block entity's
 * chunk.
 */
package com.cytavo.capability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blockentity.network.FFConductor;
import com.cytavo.blockentity.network.FFContracts;
import com.cytavo.blockentity.network.FFDuctBlockEntity;
import com.cytavo.blocks.CursedBlocks;
import com.hbm.blockentity.ChunkPublication;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/**
 * Position contracts and cell faces, at x 96000 and up. The owned ports' staged transfers are tested through the
 * loaders' faces: CursedFabricFacesTest and OwnedHandlersNeoForgeTest.
 */
class CapabilitiesTest {
	@Test
	void positionContractsResolveTheirCarriers() {
		ServerLevel level = TestServer.get().overworld();
		BlockPos pos = new BlockPos(96100, 100, 0);
		level.setBlock(pos, CursedBlocks.FF_DUCT.get().defaultBlockState(), Block.UPDATE_ALL);
		FFConductor duct = FFContracts.CONDUCTOR.at(level, pos, level.getBlockState(pos), Direction.NORTH);
		assertInstanceOf(FFDuctBlockEntity.class, duct);
		// The same duct asked with no side and no state gives null.
		assertNull(FFContracts.CONDUCTOR.at(level, pos), "asked from no side, a conductor doesn't connect");
		assertNull(FFContracts.RECEIVER.at(level, pos, level.getBlockState(pos), Direction.NORTH), "a duct is no receiver");
		// Nothing is placed at pos.east(), so no conductor is found there.
		assertNull(FFContracts.CONDUCTOR.at(level, pos.east(), level.getBlockState(pos.east()), Direction.NORTH));
		var cache = FFContracts.CONDUCTOR.cacheAt(level, pos, Direction.UP);
		assertEquals(duct, cache.find());
		level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		// The cache does not keep the old duct. Once the block is air, find returns null.
		assertNull(cache.find());
		// of refuses this id with this type and throws IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> CursedContract.of(Identifier.parse("cytavo:ff_conductor"), FFConductor.class));
	}

	/** A face that keeps whether its cell is live, as the ports do. */
	private static final class Live implements CellFaces.Face {
		boolean live = true;
		int resumed;

		@Override public void cellSuspended() { live = false; }
		@Override public void cellResumed() { live = true; resumed++; }
	}

	@Test
	void cellFacesHearTheirChunksUnloadAndLoad() {
		ServerLevel level = TestServer.get().overworld();
		// 96200 and 96240 lie in chunks 6012 and 6015 along x, both at chunk z 0, so the two cells
		// never share a chunk.
		BlockPos cell = new BlockPos(96200, 64, 0), elsewhere = new BlockPos(96240, 64, 0);
		level.getChunk(cell);
		level.getChunk(elsewhere);
		Live face = new Live(), other = new Live();
		CellFaces faces = CellFaces.of(level);
		assertTrue(faces.file(cell, face), "its chunk is loaded");
		ChunkPos chunk = new ChunkPos(cell.getX() >> 4, cell.getZ() >> 4);
		// Demoting the other chunk leaves the face live, so a face hears only its own chunk.
		ChunkPublication.demote(level, new ChunkPos(elsewhere.getX() >> 4, 0));
		assertTrue(face.live);
		ChunkPublication.demote(level, chunk);
		assertFalse(face.live);
		// file reports false here, yet the face is still kept: the promotion below resumes it.
		assertFalse(faces.file(cell.above(), other), "its chunk is unloaded");
		ChunkPublication.promoteNow(level, level.getChunk(cell));
		assertTrue(face.live && other.resumed > 0);
		// a face that left hears nothing more
		faces.leave(cell, face);
		ChunkPublication.demote(level, chunk);
		// The face that left stays live through the demotion, while other is suspended.
		assertTrue(face.live);
		assertFalse(other.live);
		ChunkPublication.promoteNow(level, level.getChunk(cell));
		// Both chunks are promoted back before a block is placed in the cell's chunk.
		ChunkPublication.promoteNow(level, level.getChunk(elsewhere));
		// a cell in the host's own chunk is never remote
		level.setBlock(cell, CursedBlocks.FF_DUCT.get().defaultBlockState(), Block.UPDATE_ALL);
		// cell.east() is x 96201, still chunk 6012, while elsewhere is in chunk 6015.
		assertFalse(CellFaces.remote(level, level.getBlockEntity(cell), cell.east()));
		assertTrue(CellFaces.remote(level, level.getBlockEntity(cell), elsewhere));
	}
}

/*
 * Checks the structure processors and a placement modifier. Each one is decoded from its
 * registered codec with an empty JSON object. A four-block template row is placed in the overworld
 * through the bunker or spaceship processor, and the blocks that land are compared with the
 * expected swaps. The comparison is repeated with the PWR content disabled, where nothing is
 * swapped. The oily coal modifier is run at one origin in the overworld and in a nether level
 * built for the test.
 */
package com.cytavo.world.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.cytavo.TestServer;
import com.cytavo.blockentity.machine.pwr.PWRContentConfig;
import com.cytavo.blocks.CursedBlocks;
import com.hbm.blocks.ModBlocks;
import com.hbm.config.ContentConfig;
import com.hbm.config.HbmConfig;
import com.hbm.registration.Registrar;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.junit.jupiter.api.Test;

/** The PWR palettes swap template blocks as they are placed; oily coal is placed only in the overworld. */
class StructurePalettesTest {
	/**
	 * The three PWR blocks the palettes may swap, followed by stone as a control that no palette
	 * touches.
	 */
	private static final List<Block> ROW = List.of(ModBlocks.PWR_FUEL.get(), ModBlocks.PWR_CONTROL.get(), ModBlocks.PWR_CHANNEL.get(), Blocks.STONE);

	/**
	 * Looks up the codec registered under that kind and id and parses an empty JSON object, so
	 * these processors and modifiers need no fields.
	 */
	private static <T> T decode(String kind, String id) {
		MapCodec<?> codec = (MapCodec<?>) Registrar.registered(kind).get(Identifier.parse(id));
		@SuppressWarnings("unchecked")
		T value = (T) codec.codec().parse(JsonOps.INSTANCE, new JsonObject()).getOrThrow();
		return value;
	}

	/** Places the row of PWR blocks through the processor at x 91000 + offset and reads back what landed. */
	private static List<Block> place(ServerLevel level, StructureProcessor processor, int offset) {
		List<StructureTemplate.StructureBlockInfo> blocks = new ArrayList<>();
		for (int i = 0; i < ROW.size(); i++)
			blocks.add(new StructureTemplate.StructureBlockInfo(new BlockPos(i, 0, 0), ROW.get(i).defaultBlockState(), null));
		// Each call passes a different offset, 10 apart, so the placed rows never overlap.
		BlockPos at = new BlockPos(91000 + offset, 80, 0);
		new StructureTemplate(new Vec3i(ROW.size(), 1, 1), blocks)
				.placeInWorld(level, at, at, new StructurePlaceSettings().addProcessor(processor), RandomSource.create(0), Block.UPDATE_CLIENTS);
		List<Block> placed = new ArrayList<>();
		// With no rotation or mirror, template x i lands at at.east(i).
		for (int i = 0; i < ROW.size(); i++) placed.add(level.getBlockState(at.east(i)).getBlock());
		return placed;
	}

	@Test
	void pwrBunkerAndSpaceshipProcessorsSwapBlocks() {
		ServerLevel level = TestServer.get().overworld();
		StructureProcessor bunker = decode("structure_processor", "cytavo:pwr_bunker_palette");
		StructureProcessor spaceship = decode("structure_processor", "cytavo:pwr_spaceship_palette");
		// Decoding yields the shared instance rather than a new object.
		assertSame(PWRBunkerProcessor.INSTANCE, bunker);
		assertEquals(List.of(CursedBlocks.LWR_ELEMENT.get(), CursedBlocks.LWR_CONTROL.get(), CursedBlocks.LWR_CHANNEL.get(), Blocks.STONE),
				place(level, bunker, 0));
		// The spaceship palette swaps only the fuel block and keeps the control and channel
		// blocks.
		assertEquals(List.of(CursedBlocks.LWR_ELEMENT.get(), ModBlocks.PWR_CONTROL.get(), ModBlocks.PWR_CHANNEL.get(), Blocks.STONE),
				place(level, spaceship, 10));

		// with the addon's PWR disabled, both keep the template's blocks
		HbmConfig.Store content = ((ContentConfig) HbmConfig.CONTENT).store();
		content.set(PWRContentConfig.DISABLED, true);
		// The finally block turns PWR content back on even when an assertion fails, so later tests
		// see the default.
		try {
			assertEquals(ROW, place(level, bunker, 20));
			assertEquals(ROW, place(level, spaceship, 30));
		} finally {
			content.set(PWRContentConfig.DISABLED, false);
		}
	}

	private static List<BlockPos> modify(PlacementModifier modifier, ServerLevel level, BlockPos origin) {
		List<BlockPos> out = new ArrayList<>();
		// The modifier reports each position it keeps to out::add, so an empty list means it
		// dropped the origin.
		modifier.modify(new PlacementContext(level), RandomSource.create(0), origin, out::add);
		return out;
	}

	@Test
	void oilyCoalIsPlacedOnlyInTheOverworld() {
		MinecraftServer server = TestServer.get();
		PlacementModifier overworldOnly = decode("placement_modifier_type", "cytavo:oily_coal_overworld");
		BlockPos origin = new BlockPos(92000, 30, 5);
		assertEquals(List.of(origin), modify(overworldOnly, server.overworld(), origin));
		// A separate nether level is built for the test with the server's seed, so only the
		// dimension differs from the overworld call.
		ServerLevel nether = new ServerLevel(server, Level.NETHER, null, new RandomState(server.getWorldSeed()));
		assertEquals(List.of(), modify(overworldOnly, nether, origin));
	}
}

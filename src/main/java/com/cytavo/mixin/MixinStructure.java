/*
 * Stops the Sellacity structures from starting in a chunk whose centre biome is blocked. At the
 * head of Structure.generate it resolves the biome from the biome source and climate sampler at
 * the chunk's middle column at block height 65, and returns StructureStart.INVALID_START so
 * vanilla generation never runs for that chunk.
 */
package com.cytavo.mixin;

import com.cytavo.world.gen.sellacity.SellacityStructures;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Structure.class)
public abstract class MixinStructure {
	/// Cancels Sellacity structures whose chunk centre lies in a blocked biome.
	@Inject(method = "generate", at = @At("HEAD"), cancellable = true)
	private void cytavo$naturalStructures(
		Holder<Structure> buildStructure,
		ResourceKey<Level> level,
		RegistryAccess registries,
		ChunkGenerator chunkGenerator,
		BiomeSource biomeSource,
		Climate.Sampler climateSampler,
		RandomState randomState,
		StructureTemplateManager templateManager,
		long seed,
		ChunkPos chunkPos,
		int references,
		LevelHeightAccessor heightAccessor,
		Predicate<Holder<Biome>> validBiome,
		CallbackInfoReturnable<StructureStart> returnable
	) {
		Optional<ResourceKey<Structure>> id = buildStructure.unwrapKey();
		// Structures with no registry key, or not listed as Sellacity, go on to vanilla generation
		// unchanged.
		if (id.isEmpty() || !SellacityStructures.structure(id.get().identifier()))
			return;
		// QuartPos turns block coordinates into 4-block biome cells: chunk x 3 has middle block
		// 56, giving quart 14, and block y 65 gives quart 16.
		int x = QuartPos.fromBlock(chunkPos.getMiddleBlockX());
		int y = QuartPos.fromBlock(65);
		int z = QuartPos.fromBlock(chunkPos.getMiddleBlockZ());
		// Resolves straight from the source and sampler rather than the validBiome predicate, so
		// blocking applies regardless of the structure's own biome rules.
		Holder<Biome> biome = biomeSource.createResolver(climateSampler).getNoiseBiome(x, y, z);
		if (SellacityStructures.blockedBiome(biome))
			returnable.setReturnValue(StructureStart.INVALID_START);
	}
}

// Stand-in for Minecraft: net.minecraft.world.level.levelgen.structure.Structure, written from the addon's callers.
package net.minecraft.world.level.levelgen.structure;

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
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** A kind of structure that world generation may start in a chunk. */
public abstract class Structure {
    /**
     * Tries to start this structure in the chunk: it starts where the biome at the chunk's middle
     * column (at sea level, y 63) is one the structure may be in. Structure layouts (pieces) aren't
     * generated here; the addon's mixin filters at the head of this call.
     */
    public StructureStart generate(Holder<Structure> structure, ResourceKey<Level> level, RegistryAccess registries,
                                   ChunkGenerator chunkGenerator, BiomeSource biomeSource, Climate.Sampler climateSampler,
                                   RandomState randomState, StructureTemplateManager templateManager, long seed,
                                   ChunkPos chunkPos, int references, LevelHeightAccessor heightAccessor,
                                   Predicate<Holder<Biome>> validBiome) {
        // Minecraft tests the biome at the position the structure itself picks, not at a fixed
        // middle column at y 63.
        Holder<Biome> biome = biomeSource.createResolver(climateSampler).getNoiseBiome(
                QuartPos.fromBlock(chunkPos.getMiddleBlockX()), QuartPos.fromBlock(63), QuartPos.fromBlock(chunkPos.getMiddleBlockZ()));
        return validBiome.test(biome) ? new StructureStart(structure.value(), chunkPos, references) : StructureStart.INVALID_START;
    }
}

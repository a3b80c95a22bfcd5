// Stand-in for Minecraft: net.minecraft.world.level.chunk.ChunkAccess, written from the addon's callers.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

/**
 * A chunk column: one LevelChunkSection per 16 blocks of height, its block entities, and one
 * biome per 4³ cell (quart), filled on first read from the level's generator when it has one.
 */
public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor heightAccessor;
    protected final LevelChunkSection[] sections;
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Holder<Biome>[] biomes;

    @SuppressWarnings("unchecked")
    protected ChunkAccess(ChunkPos chunkPos, LevelHeightAccessor heightAccessor) {
        this.chunkPos = chunkPos;
        this.heightAccessor = heightAccessor;
        this.sections = new LevelChunkSection[heightAccessor.getHeight() >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
        this.biomes = new Holder[sections.length * 64];
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public LevelChunkSection getSection(int index) {
        return sections[index];
    }

    @Override
    public int getMinY() {
        return heightAccessor.getMinY();
    }

    @Override
    public int getHeight() {
        return heightAccessor.getHeight();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        return sections[getSectionIndex(pos.getY())].getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** Sets a state; returns the old one, or null when nothing changed. */
    public abstract BlockState setBlockState(BlockPos pos, BlockState state, int flags);

    public BlockState setBlockState(BlockPos pos, BlockState state) {
        return setBlockState(pos, state, 3);
    }

    /**
     * The y of the highest non-air block in the column (chunk-local or world x/z; only the low 4
     * bits count), or getMinY() - 1 for an empty column. The heightmap types aren't told apart;
     * all-air sections are skipped.
     */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int i = sections.length - 1; i >= 0; i--) {
            if (sections[i].hasOnlyAir()) continue;
            int bottom = getMinY() + (i << 4);
            for (int y = bottom + 15; y >= bottom; y--) {
                if (!sections[i].getBlockState(x, y, z).isAir()) return y;
            }
        }
        return getMinY() - 1;
    }

    /** Marks the chunk for saving; nothing is saved to disk here. */
    public void markUnsaved() {
    }

    /** The biome of the 4³ cell at quart coordinates (clamped into this column's height). */
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        int index = biomeIndex(quartX, quartY, quartZ);
        // The cell stays unset while generatedBiome gives null, so the generator is asked again on
        // every read. Minecraft's chunks always hold a biome for every cell.
        if (biomes[index] == null) biomes[index] = generatedBiome(quartX, clampQuartY(quartY), quartZ);
        return biomes[index];
    }

    /** Replaces every cell's biome with what the resolver gives for it. */
    public void fillBiomesFromNoise(BiomeResolver resolver) {
        int minQuartY = getMinY() >> 2;
        for (int i = 0; i < biomes.length; i++) {
            int qx = (chunkPos.x() << 2) + (i & 3);
            int qz = (chunkPos.z() << 2) + (i >> 2 & 3);
            int qy = minQuartY + (i >> 4);
            biomes[i] = resolver.getNoiseBiome(qx, qy, qz);
        }
    }

    /** The biome world generation gives the cell; null without a generator. */
    protected abstract Holder<Biome> generatedBiome(int quartX, int quartY, int quartZ);

    private int clampQuartY(int quartY) {
        int min = getMinY() >> 2;
        return Math.max(min, Math.min(min + (biomes.length >> 4) - 1, quartY));
    }

    private int biomeIndex(int quartX, int quartY, int quartZ) {
        int y = clampQuartY(quartY) - (getMinY() >> 2);
        return y << 4 | (quartZ & 3) << 2 | (quartX & 3);
    }
}

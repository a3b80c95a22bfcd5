// Stand-in for Minecraft: net.minecraft.world.level.levelgen.densityfunction.DensitySampler, written from the addon's callers.
package net.minecraft.world.level.levelgen.densityfunction;

/** A compiled density function. */
public interface DensitySampler {
    float sampleValue(SamplerContext context, int x, int y, int z);

    default void sampleVolume(SamplerContext context, DensityBuffer output, DensityVolume volume) {
        sampleVolumeNaive(context, output, volume, this);
    }

    /** Samples every cell of the volume one by one. */
    static void sampleVolumeNaive(SamplerContext context, DensityBuffer output, DensityVolume volume, DensitySampler sampler) {
        for (int y = 0; y < volume.sizeY(); y++)
            for (int z = 0; z < volume.sizeZ(); z++)
                for (int x = 0; x < volume.sizeX(); x++)
                    output.set(volume.indexUnchecked(x, y, z),
                        sampler.sampleValue(context, volume.blockX(x), volume.blockY(y), volume.blockZ(z)));
    }
}

// Stand-in for Minecraft: net.minecraft.world.level.levelgen.densityfunction.DensityVolume, written from the addon's callers.
package net.minecraft.world.level.levelgen.densityfunction;

/** A box of block positions sampled together; indexes run x fastest, then z, then y. */
public record DensityVolume(int minBlockX, int minBlockY, int minBlockZ, int sizeX, int sizeY, int sizeZ) {
    public int blockX(int x) {
        return minBlockX + x;
    }

    public int blockY(int y) {
        return minBlockY + y;
    }

    public int blockZ(int z) {
        return minBlockZ + z;
    }

    /** The index of a cell of the volume, without a bounds check. */
    public int indexUnchecked(int x, int y, int z) {
        return (y * sizeZ + z) * sizeX + x;
    }
}

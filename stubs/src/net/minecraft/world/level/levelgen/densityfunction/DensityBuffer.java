// Stand-in for Minecraft: net.minecraft.world.level.levelgen.densityfunction.DensityBuffer, written from the addon's callers.
package net.minecraft.world.level.levelgen.densityfunction;

/** The density values of a volume, by the volume's index. */
public final class DensityBuffer {
    private final float[] values;

    public DensityBuffer(int size) {
        this.values = new float[size];
    }

    public void set(int index, float value) {
        values[index] = value;
    }
}

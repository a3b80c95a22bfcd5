// Stand-in for Minecraft: net.minecraft.world.level.border.WorldBorder, written from the addon's callers.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** A square border around a centre; Minecraft's default size (59 999 968 wide, centred on 0,0). */
public class WorldBorder {
    /**
     * The centre and size never change in this stub, since nothing sets them. In Minecraft a
     * border can be moved and resized.
     */
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;

    public boolean isWithinBounds(double x, double z) {
        double half = size / 2;
        return x >= centerX - half && x < centerX + half && z >= centerZ - half && z < centerZ + half;
    }

    public boolean isWithinBounds(BlockPos pos) {
        return isWithinBounds(pos.getX(), pos.getZ());
    }
}

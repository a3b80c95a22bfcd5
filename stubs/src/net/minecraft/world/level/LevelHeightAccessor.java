// Stand-in for Minecraft: net.minecraft.world.level.LevelHeightAccessor, written from the addon's callers.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** The vertical extent of a level or chunk: getMinY() up to getMaxY() inclusive. */
public interface LevelHeightAccessor {
    int getHeight();

    int getMinY();

    default int getMaxY() {
        return getMinY() + getHeight() - 1;
    }

    default boolean isOutsideBuildHeight(BlockPos pos) {
        return isOutsideBuildHeight(pos.getY());
    }

    default boolean isOutsideBuildHeight(int y) {
        return y < getMinY() || y > getMaxY();
    }

    default boolean isInsideBuildHeight(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    default boolean isInsideBuildHeight(int y) {
        return !isOutsideBuildHeight(y);
    }

    default int getSectionIndex(int y) {
        return (y >> 4) - (getMinY() >> 4);
    }
}

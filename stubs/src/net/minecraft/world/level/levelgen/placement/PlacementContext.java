// Stand-in for Minecraft: net.minecraft.world.level.levelgen.placement.PlacementContext, written from the addon's callers.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.world.level.WorldGenLevel;

/** Where a feature is being placed. */
public class PlacementContext {
    private final WorldGenLevel level;

    public PlacementContext(WorldGenLevel level) {
        this.level = level;
    }

    public WorldGenLevel getLevel() {
        return level;
    }
}

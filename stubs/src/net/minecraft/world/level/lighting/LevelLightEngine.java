// Stand-in for Minecraft: net.minecraft.world.level.lighting.LevelLightEngine, written from the addon's callers.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

/** A level's light engine. No light is stored here (sky light is worked out from the blocks), so rechecks have nothing to do. */
public class LevelLightEngine {
    public static final LevelLightEngine EMPTY = new LevelLightEngine();

    /** Asks for the light around pos to be recomputed after a block change. */
    public void checkBlock(BlockPos pos) {
    }
}

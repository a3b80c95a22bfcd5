// Stand-in for Minecraft: net.minecraft.world.level.levelgen.GenerationStep, written from the addon's callers.
package net.minecraft.world.level.levelgen;

public class GenerationStep {
    /** The feature stages of chunk decoration, in order. */
    public enum Decoration {
        /**
         * Only two of Minecraft's stages.
         */
        UNDERGROUND_ORES,
        TOP_LAYER_MODIFICATION
    }
}

// Stand-in for Minecraft: net.minecraft.world.level.levelgen.GenerationStep, written from the addon's callers.
package net.minecraft.world.level.levelgen;

public class GenerationStep {
    public static class Decoration {
    }
}

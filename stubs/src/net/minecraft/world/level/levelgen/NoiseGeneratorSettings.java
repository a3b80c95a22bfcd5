// Stand-in for Minecraft: net.minecraft.world.level.levelgen.NoiseGeneratorSettings, written from the addon's callers.
package net.minecraft.world.level.levelgen;

public class NoiseGeneratorSettings {
    public static class DebugFunctionEntry {
    }
    public static class DebugFunctions {
    }
}

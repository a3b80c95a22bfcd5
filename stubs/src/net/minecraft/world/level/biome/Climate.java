// Stand-in for Minecraft: net.minecraft.world.level.biome.Climate, written from the addon's callers.
package net.minecraft.world.level.biome;

public class Climate {
    public static class Sampler {
    }
}

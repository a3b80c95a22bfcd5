// Stand-in for Minecraft: net.minecraft.world.level.levelgen.Aquifer, written from the addon's callers.
package net.minecraft.world.level.levelgen;

public class Aquifer {
    public static class Config {
    }
}

// Stand-in for Minecraft: net.minecraft.world.level.levelgen.Heightmap, written from the addon's callers.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public static class Types {
    }
}

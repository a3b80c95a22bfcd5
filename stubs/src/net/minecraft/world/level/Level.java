// Stand-in for Minecraft: net.minecraft.world.level.Level, written from the addon's callers.
package net.minecraft.world.level;

public class Level {
    public static class ExplosionInteraction {
    }
}

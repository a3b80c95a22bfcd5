// Stand-in for Minecraft: net.minecraft.world.level.ClipContext, written from the addon's callers.
package net.minecraft.world.level;

public class ClipContext {
    public static class Block {
    }
    public static class Fluid {
    }
}

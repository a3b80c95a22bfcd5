// Stand-in for Minecraft: net.minecraft.world.phys.HitResult, written from the addon's callers.
package net.minecraft.world.phys;

public class HitResult {
    public static class Type {
    }
}

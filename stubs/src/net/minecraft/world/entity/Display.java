// Stand-in for Minecraft: net.minecraft.world.entity.Display, written from the addon's callers.
package net.minecraft.world.entity;

public class Display {
    public static class ItemDisplay {
    }
}

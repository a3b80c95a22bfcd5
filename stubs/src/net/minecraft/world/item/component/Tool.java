// Stand-in for Minecraft: net.minecraft.world.item.component.Tool, written from the addon's callers.
package net.minecraft.world.item.component;

public class Tool {
    public static class Rule {
    }
}

// Stand-in for Minecraft: net.minecraft.client.KeyMapping, written from the addon's callers.
package net.minecraft.client;

public class KeyMapping {
    public static class Category {
    }
}

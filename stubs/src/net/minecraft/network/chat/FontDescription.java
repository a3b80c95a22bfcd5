// Stand-in for Minecraft: net.minecraft.network.chat.FontDescription, written from the addon's callers.
package net.minecraft.network.chat;

public class FontDescription {
    public static class Resource {
    }
}

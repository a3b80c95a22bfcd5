// Stand-in for Minecraft: net.minecraft.ChatFormatting, written from the addon's callers.
package net.minecraft;

public class ChatFormatting {
}

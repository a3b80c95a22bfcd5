// Stand-in for Minecraft: net.minecraft.network.chat.Style, written from the addon's callers.
package net.minecraft.network.chat;

public class Style {
}

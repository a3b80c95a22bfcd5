// Stand-in for Minecraft: net.minecraft.client.input.MouseButtonEvent, written from the addon's callers.
package net.minecraft.client.input;

public class MouseButtonEvent {
}

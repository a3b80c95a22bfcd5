// Stand-in for Minecraft: net.minecraft.client.gui.screens.Screen, written from the addon's callers.
package net.minecraft.client.gui.screens;

public class Screen {
}

// Stand-in for Minecraft: net.minecraft.client.gui.navigation.ScreenRectangle, written from the addon's callers.
package net.minecraft.client.gui.navigation;

public class ScreenRectangle {
}

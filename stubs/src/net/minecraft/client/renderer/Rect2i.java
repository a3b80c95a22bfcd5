// Stand-in for Minecraft: net.minecraft.client.renderer.Rect2i, written from the addon's callers.
package net.minecraft.client.renderer;

public class Rect2i {
}

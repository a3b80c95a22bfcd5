// Stand-in for Minecraft: net.minecraft.client.renderer.GameRenderer, written from the addon's callers.
package net.minecraft.client.renderer;

public class GameRenderer {
}

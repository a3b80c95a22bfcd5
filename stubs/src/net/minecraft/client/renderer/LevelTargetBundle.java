// Stand-in for Minecraft: net.minecraft.client.renderer.LevelTargetBundle, written from the addon's callers.
package net.minecraft.client.renderer;

public class LevelTargetBundle {
}

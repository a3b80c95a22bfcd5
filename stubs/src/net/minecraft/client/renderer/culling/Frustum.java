// Stand-in for Minecraft: net.minecraft.client.renderer.culling.Frustum, written from the addon's callers.
package net.minecraft.client.renderer.culling;

public class Frustum {
}

// Stand-in for Minecraft: net.minecraft.client.renderer.rendertype.RenderType, written from the addon's callers.
package net.minecraft.client.renderer.rendertype;

public class RenderType {
}

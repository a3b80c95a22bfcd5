// Stand-in for Minecraft: net.minecraft.client.renderer.rendertype.RenderTypes, written from the addon's callers.
package net.minecraft.client.renderer.rendertype;

public class RenderTypes {
}

// Stand-in for Minecraft: net.minecraft.client.renderer.item.ModelRenderProperties, written from the addon's callers.
package net.minecraft.client.renderer.item;

public class ModelRenderProperties {
}

// Stand-in for Minecraft: net.minecraft.client.model.geom.ModelLayers, written from the addon's callers.
package net.minecraft.client.model.geom;

public class ModelLayers {
}

// Stand-in for Minecraft: net.minecraft.client.model.geom.ModelLayerLocation, written from the addon's callers.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public record ModelLayerLocation(Identifier model, String layer) {
}

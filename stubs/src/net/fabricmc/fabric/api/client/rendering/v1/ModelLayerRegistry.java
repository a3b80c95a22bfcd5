// Stand-in for Fabric: net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry, written from the addon's callers.
package net.fabricmc.fabric.api.client.rendering.v1;

public class ModelLayerRegistry {
}

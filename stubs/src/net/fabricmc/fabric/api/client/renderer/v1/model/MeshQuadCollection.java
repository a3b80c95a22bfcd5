// Stand-in for Fabric: net.fabricmc.fabric.api.client.renderer.v1.model.MeshQuadCollection, written from the addon's callers.
package net.fabricmc.fabric.api.client.renderer.v1.model;

public class MeshQuadCollection {
}

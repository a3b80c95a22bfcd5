// Stand-in for Fabric: net.fabricmc.fabric.api.client.renderer.v1.mesh.MutableMesh, written from the addon's callers.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

public class MutableMesh {
}

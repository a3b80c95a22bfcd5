// Stand-in for Fabric: net.fabricmc.fabric.api.client.renderer.v1.mesh.Mesh, written from the addon's callers.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

/** Client only: quads that don't change. */
public interface Mesh {
}

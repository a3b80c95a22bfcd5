// Stand-in for Fabric: net.fabricmc.fabric.api.client.renderer.v1.mesh.MutableMesh, written from the addon's callers.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

/** Client only: quads being built. */
public interface MutableMesh extends Mesh {
    QuadEmitter emitter();

    Mesh immutableCopy();
}

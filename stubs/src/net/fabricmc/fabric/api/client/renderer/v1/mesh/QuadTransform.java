// Stand-in for Fabric: net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadTransform, written from the addon's callers.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

/** Client only: changes a quad before it is emitted; false drops it. */
@FunctionalInterface
public interface QuadTransform {
    boolean transform(MutableQuadView quad);
}

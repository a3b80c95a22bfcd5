// Stand-in for Flywheel: dev.engine_room.flywheel.lib.model.RetexturedMesh, written from the addon's callers.
package dev.engine_room.flywheel.lib.model;

import dev.engine_room.flywheel.api.model.Mesh;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** A mesh whose 0..1 UVs are mapped into an atlas sprite. */
public record RetexturedMesh(Mesh mesh, TextureAtlasSprite sprite) implements Mesh {
}

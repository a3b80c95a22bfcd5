// Stand-in for Fabric: net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadAtlas, written from the addon's callers.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

import net.minecraft.resources.Identifier;

/** Client only: the texture atlas a quad samples. */
public enum QuadAtlas {
    BLOCK,
    ITEM;

    public static QuadAtlas ofLocation(Identifier atlas) {
        return atlas.getPath().contains("item") ? ITEM : BLOCK;
    }
}

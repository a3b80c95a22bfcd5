// Stand-in for Fabric: net.fabricmc.fabric.api.client.renderer.v1.sprite.SpriteFinder, written from the addon's callers.
package net.fabricmc.fabric.api.client.renderer.v1.sprite;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadView;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** Client only: the atlas sprite a quad's texture coordinates fall in. */
public interface SpriteFinder {
    TextureAtlasSprite find(QuadView quad);
}

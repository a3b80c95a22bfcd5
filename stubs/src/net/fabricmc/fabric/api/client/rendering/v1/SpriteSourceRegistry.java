// Stand-in for Fabric: net.fabricmc.fabric.api.client.rendering.v1.SpriteSourceRegistry, written from the addon's callers.
package net.fabricmc.fabric.api.client.rendering.v1;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.resources.Identifier;

/** Client only. */
public final class SpriteSourceRegistry {
    private SpriteSourceRegistry() {
    }

    /**
     * The codec is not registered in this stub, unlike Fabric.
     */
    public static void register(Identifier id, MapCodec<? extends SpriteSource> codec) {
    }
}

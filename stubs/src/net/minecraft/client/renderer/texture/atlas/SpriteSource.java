// Stand-in for Minecraft: net.minecraft.client.renderer.texture.atlas.SpriteSource, written from the addon's callers.
package net.minecraft.client.renderer.texture.atlas;

import com.mojang.serialization.MapCodec;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public interface SpriteSource {
    FileToIdConverter TEXTURE_ID_CONVERTER = new FileToIdConverter("textures", ".png");

    void run(ResourceManager resourceManager, Output output);

    MapCodec<? extends SpriteSource> codec();

    interface Output {
        void add(Identifier id, SpriteSupplier supplier);
    }

    @FunctionalInterface
    interface SpriteSupplier {
        SpriteContents get(SpriteResourceLoader loader);
    }
}

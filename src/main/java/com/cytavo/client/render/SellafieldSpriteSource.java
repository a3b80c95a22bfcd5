/*
 * Supplies derived atlas sprites: for each of the four source textures named by
 * SellafieldAppearance it registers six sprites, one per level, 24 in total. Registration only
 * resolves the source resource. The pixels are read and recoloured later, when the atlas loader
 * calls the supplied factory; that factory runs mutate, which passes every pixel through
 * SellafieldAppearance.remap for the sprite's level.
 */
package com.cytavo.client.render;

import com.cytavo.world.SellafieldAppearance;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** Lazily emits mutated atlas sprites from the four stored Sellafield sources. */
public record SellafieldSpriteSource() implements SpriteSource {
    /**
     * The source has no fields, so the codec always yields a fresh empty instance.
     */
    public static final MapCodec<SellafieldSpriteSource> MAP_CODEC = MapCodec.unit(SellafieldSpriteSource::new);

    @Override
    public void run(ResourceManager resourceManager, Output output) {
        for (int source = 0; source < 4; source++) {
            Identifier location = SellafieldAppearance.source(source);
            // A missing source fails the whole atlas run rather than skipping its six sprites.
            Resource resource = resourceManager.getResource(TEXTURE_ID_CONVERTER.idToFile(location))
                    .orElseThrow(() -> new IllegalStateException("Sellafield source texture is absent: " + location));
            for (int level = 0; level < 6; level++) {
                // level changes on each pass, so the lambda captures this effectively final copy.
                int selected = level;
                Identifier sprite = SellafieldAppearance.sprite(level, source);
                output.add(sprite, loader -> mutate(sprite, resource, selected));
            }
        }
    }

    private static SpriteContents mutate(Identifier sprite, Resource resource, int level) {
        // The resource is reopened and decoded on every call, and the input image is closed
        // afterwards; the output image is handed to the SpriteContents.
        try (InputStream stream = resource.open(); NativeImage input = NativeImage.read(stream)) {
            NativeImage output = new NativeImage(input.getWidth(), input.getHeight(), false);
            for (int y = 0; y < input.getHeight(); y++) {
                for (int x = 0; x < input.getWidth(); x++) {
                    output.setPixel(x, y, SellafieldAppearance.remap(input.getPixel(x, y), level));
                }
            }
            // The frame size is the full image size, so the sprite has a single frame.
            return new SpriteContents(sprite, new FrameSize(output.getWidth(), output.getHeight()), output);
        } catch (IOException failure) {
            // I/O failures are rethrown unchecked, with the sprite's identifier in the message.
            throw new UncheckedIOException("Unable to derive Sellafield sprite " + sprite, failure);
        }
    }

    @Override
    public MapCodec<SellafieldSpriteSource> codec() {
        return MAP_CODEC;
    }
}

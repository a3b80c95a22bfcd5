/*
 * Builds atlas sprites by multiplying a shared mask texture into each listed sprite sheet, pixel
 * by pixel. The codec reads the mask id and a map from output sprite id to sheet id; run resolves
 * the mask and every sheet up front, failing at once if a texture is absent, and defers decoding
 * and composing to the sprite supplier handed to the output. Each composition reads both images,
 * requires equal dimensions, and returns a single frame the size of the image.
 */
package com.cytavo.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** Multiplies each sprite sheet with the fluid-mask texture to build the overlay sprites. */
public record FluidBottleOverlaySource(
		Identifier mask,
		Map<Identifier, Identifier> sprites
) implements SpriteSource {
	public static final com.mojang.serialization.MapCodec<FluidBottleOverlaySource> MAP_CODEC =
			RecordCodecBuilder.mapCodec(instance -> instance.group(
					Identifier.CODEC.fieldOf("mask").forGetter(FluidBottleOverlaySource::mask),
					Codec.unboundedMap(Identifier.CODEC, Identifier.CODEC)
							.fieldOf("sprites").forGetter(FluidBottleOverlaySource::sprites)
			).apply(instance, FluidBottleOverlaySource::new));

	@Override
	public void run(ResourceManager resources, Output output) {
		var maskResource = required(resources, this.mask);
		this.sprites.forEach((sprite, sheet) -> {
			var sheetResource = required(resources, sheet);
			// The supplier ignores its argument; resources are looked up now but decoded only when
			// the supplier runs.
			output.add(sprite, unused -> compose(sprite, maskResource, sheetResource));
		});
	}

	private static Resource required(ResourceManager resources, Identifier sprite) {
		return resources.getResource(SpriteSource.TEXTURE_ID_CONVERTER.idToFile(sprite))
				.orElseThrow(() -> new IllegalStateException("Fluid bottle source texture is absent: " + sprite));
	}

	private static SpriteContents compose(Identifier sprite, Resource maskResource, Resource sheetResource) {
		// Both source images are closed on exit; only the new image outlives this method, inside
		// the returned sprite.
		try (NativeImage mask = read(maskResource); NativeImage sheet = read(sheetResource)) {
			if (mask.getWidth() != sheet.getWidth() || mask.getHeight() != sheet.getHeight()) {
				throw new IllegalStateException("Fluid bottle overlay " + sprite + " sheet is "
						+ sheet.getWidth() + "x" + sheet.getHeight() + ", mask " + mask.getWidth() + "x" + mask.getHeight());
			}
			var image = new NativeImage(mask.getWidth(), mask.getHeight(), false);
			for (int y = 0; y < image.getHeight(); ++y) {
				for (int x = 0; x < image.getWidth(); ++x) {
					image.setPixel(x, y, multiply(mask.getPixel(x, y), sheet.getPixel(x, y)));
				}
			}
			return new SpriteContents(sprite, new FrameSize(image.getWidth(), image.getHeight()), image);
		} catch (IOException exception) {
			throw new UncheckedIOException("Unable to compose fluid bottle overlay " + sprite, exception);
		}
	}

	private static NativeImage read(Resource resource) throws IOException {
		try (InputStream stream = resource.open()) {
			return NativeImage.read(stream);
		}
	}

	/**
	 * Each byte (alpha in the top byte, then three colour bytes) is multiplied and truncated, e.g.
	 * mask 255 with sheet 128 gives 255*1*0.502 = 128, while 128 with 128 gives int(64.25) = 64.
	 */
	private static int multiply(int mask, int sheet) {
		float maskR = (mask >>> 16 & 255) / 255.0F;
		float maskG = (mask >>> 8 & 255) / 255.0F;
		float maskB = (mask & 255) / 255.0F;
		float maskA = (mask >>> 24 & 255) / 255.0F;
		float sheetR = (sheet >>> 16 & 255) / 255.0F;
		float sheetG = (sheet >>> 8 & 255) / 255.0F;
		float sheetB = (sheet & 255) / 255.0F;
		float sheetA = (sheet >>> 24 & 255) / 255.0F;
		return (int)(maskR * 255.0F * sheetR) << 16
				| (int)(maskG * 255.0F * sheetG) << 8
				| (int)(maskB * 255.0F * sheetB)
				| (int)(maskA * 255.0F * sheetA) << 24;
	}

	@Override
	public MapCodec<FluidBottleOverlaySource> codec() {
		return MAP_CODEC;
	}
}

/*
 * Builds and caches the texture and models used to draw a shield item, keyed by shield kind, base
 * dye and banner patterns. of returns a live cached Skin or makes a new one. Undecorated shields
 * use the kind's own texture, while decorated ones get a texture composed in memory by compose and
 * layer and registered under a fresh generated id. The cache holds Skins weakly, and a Cleaner
 * releases a generated texture on the render thread once its Skin is unreachable. reload releases
 * every generated texture at once and empties the cache.
 */
package com.cytavo.client.render;

import com.cytavo.items.weapon.CursedShieldKind;
import com.mojang.blaze3d.platform.NativeImage;

import dev.engine_room.flywheel.api.model.Model;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.ref.Cleaner;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

/** Composes shield textures from vanilla shield-pattern masks at runtime. */
public final class ShieldTextures {
	/**
	 * The base colour may be null; patterns default to the empty layer list.
	 */
	private record Key(CursedShieldKind kind, DyeColor base, BannerPatternLayers patterns) { }
	/**
	 * Values are weak, so an entry does not keep its Skin alive and may be found cleared on
	 * lookup.
	 */
	private static final Map<Key, WeakReference<Skin>> SKINS = new HashMap<>();
	private static final Cleaner CLEANER = Cleaner.create();
	/**
	 * Counter for generated texture paths; each composed texture takes the next number, so ids do
	 * not repeat within a run.
	 */
	private static long serial;

	/** Owns a generated texture and its render data together; a live model is therefore not released. */
	public static final class Skin {
		public final Identifier texture;
		private final Model[] models;
		private final Cleaner.Cleanable cleanup;
		private Skin(Identifier texture, boolean generated, CursedShieldKind kind) {
			this.texture = texture;
			this.models = ShieldMeshes.models(texture, kind);
			// Only generated textures get a cleanup; the kind's own texture is never released
			// here.
			this.cleanup = generated ? CLEANER.register(this, new Release(texture)) : null;
		}
		public Model[] models() { return models; }
	}
	/**
	 * Holds only the identifier, not the Skin, because a cleaning action that refers to its object
	 * keeps that object reachable, and then the action never runs.
	 */
	private record Release(Identifier texture) implements Runnable {
		@Override
		public void run() {
			// Cleaner has no deterministic timing guarantee, and backend handles must be released
			// on Minecraft's render thread.
			Minecraft client = Minecraft.getInstance();
			client.execute(() -> client.getTextureManager().release(texture));
		}
	}

	private ShieldTextures() {
	}

	public static Skin of(ItemStack stack, CursedShieldKind kind) {
		Key key = new Key(
				kind,
				stack.get(DataComponents.BASE_COLOR),
				stack.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY));
		WeakReference<Skin> ref = SKINS.get(key);
		Skin skin = ref == null ? null : ref.get();
		if (skin != null) return skin;
		// Cleared entries are swept only on a miss once the map holds more than 256 entries; live
		// entries are kept, so the map can stay larger than that.
		if (SKINS.size() > 256) SKINS.values().removeIf(value -> value.get() == null);
		// A shield counts as decorated when a base colour or at least one pattern is present.
		boolean decorated = key.base() != null || !key.patterns().layers().isEmpty();
		Identifier base = kind.texture(decorated);
		if (!decorated) skin = new Skin(base, false, kind);
		else skin = new Skin(compose(base, key), true, kind);
		SKINS.put(key, new WeakReference<>(skin));
		return skin;
	}

	private static BufferedImage image(Identifier id) throws IOException {
		try (InputStream input = Minecraft.getInstance().getResourceManager().getResource(id).orElseThrow().open()) {
			return ImageIO.read(input);
		}
	}

	private static Identifier compose(Identifier base, Key key) {
		try {
			BufferedImage source = image(base);
			BufferedImage result = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
			Graphics2D graphics = result.createGraphics();
			try {
				graphics.drawImage(source, 0, 0, null);
				// The base mask is always tinted, in white when no base colour is set, before the
				// patterns are drawn on top in stored order.
				layer(graphics, source, Identifier.parse("minecraft:textures/entity/shield/base.png"),
						key.base() == null ? DyeColor.WHITE : key.base());
				int count = 0;
				for (var layer : key.patterns().layers()) {
					// Only the first 16 layers are drawn; the post-increment breaks when the
					// seventeenth is reached.
					if (count++ == 16) break;
					// The pattern's asset id keeps its namespace, and its path is placed under
					// textures/entity/shield/.
					Identifier asset = layer.pattern().value().assetId();
					layer(graphics, source, asset.withPath(path -> "textures/entity/shield/" + path + ".png"),
							layer.color());
				}
			} finally {
				graphics.dispose();
			}
			// The composite is copied pixel by pixel into a NativeImage owned by the registered
			// DynamicTexture.
			NativeImage output = new NativeImage(source.getWidth(), source.getHeight(), false);
			for (int y = 0; y < source.getHeight(); y++)
			for (int x = 0; x < source.getWidth(); x++) output.setPixel(x, y, result.getRGB(x, y));
			Identifier id = Identifier.fromNamespaceAndPath("cytavo", "generated/shield/" + serial++);
			Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(id::toString, output));
			return id;
		} catch (IOException failure) {
			throw new UncheckedIOException(failure);
		}
	}

	private static void layer(Graphics2D graphics, BufferedImage source, Identifier maskId, DyeColor color) throws IOException {
		try (InputStream input = Minecraft.getInstance().getResourceManager().getResource(maskId).orElseThrow().open();
			NativeImage mask = NativeImage.read(input)) {
			// Masks must match the base texture size because pixels are read at the same
			// coordinates in both images.
			if (mask.getWidth() != source.getWidth() || mask.getHeight() != source.getHeight())
				throw new IllegalStateException("Shield mask size differs: " + maskId);
			int dye = color.getTextureDiffuseColor();
			BufferedImage tinted = new BufferedImage(mask.getWidth(), mask.getHeight(),
					BufferedImage.TYPE_INT_ARGB);
			for (int y = 0; y < mask.getHeight(); y++)
			for (int x = 0; x < mask.getWidth(); x++) {
				int pixel = mask.getPixel(x, y);
				// Pixels whose mask top byte is zero stay fully transparent in tinted. Otherwise
				// bits 16 to 23 of the mask pixel become the alpha, and each source channel is
				// scaled by the dye's: source red 200 with dye red 128 gives 200 × 128 / 255 ≈
				// 100.4, truncated to 100.
				if ((pixel & 0xff000000) != 0) {
					int alpha = (pixel & 0x00ff0000) << 8;
					int value = source.getRGB(x, y);
					int red = (int)((value >> 16 & 0xff) * (dye >> 16 & 0xff) / 255F);
					int green = (int)((value >> 8 & 0xff) * (dye >> 8 & 0xff) / 255F);
					int blue = (int)((value & 0xff) * (dye & 0xff) / 255F);
					tinted.setRGB(x, y, alpha | red << 16 | green << 8 | blue);
				}
			}
			// Each tinted layer is composited over everything drawn before it.
			graphics.drawImage(tinted, 0, 0, null);
		}
	}

	public static void reload() {
		// clean runs each release at most once, so a Skin collected later does not release its
		// texture a second time.
		for (var reference : SKINS.values()) {
			Skin skin = reference.get();
			if (skin != null && skin.cleanup != null) skin.cleanup.clean();
		}
		SKINS.clear();
	}
}

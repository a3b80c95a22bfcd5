/*
 * Mirrors the current frame of an animated atlas sprite into its own GPU texture, one Request per
 * sprite, so geometry can sample the frame with repeat wrapping. request shares or creates the
 * Request and queues set-up on the client thread; initialise builds the texture and frame copier,
 * registers them and copies the first frame. Each later atlas upload that draws a new frame is
 * mirrored by another copy, and release frees the texture and drops the map entry.
 */
package com.cytavo.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.FilterMode;

import dev.engine_room.flywheel.lib.util.AnimatedSprites;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class PWRSpriteRepeats {
	/**
	 * computeIfAbsent gives concurrent callers the same Request per sprite.
	 */
	private static final ConcurrentHashMap<TextureAtlasSprite, Request> REQUESTS = new ConcurrentHashMap<>();

	private PWRSpriteRepeats() {}

	public static Request request(TextureAtlasSprite sprite) {
		if (!sprite.isAnimated())
			throw new IllegalArgumentException("Repeat-frame view requires an animated sprite: " + sprite.contents().name());
		Request request = REQUESTS.computeIfAbsent(sprite, Request::new);
		request.schedule();
		return request;
	}

	public static void forEachPipeline(Consumer<RenderPipeline> registrar) {
		PWRFrameCopy.forEachPipeline(registrar);
	}

	public static final class Request {
		private static final VarHandle SCHEDULED;

		static {
			try {
				SCHEDULED = MethodHandles.lookup().findVarHandle(Request.class, "scheduled", boolean.class);
			} catch (ReflectiveOperationException failure) {
				throw new ExceptionInInitializerError(failure);
			}
		}

		private final TextureAtlasSprite sprite;
		private final Identifier id;
		private volatile boolean scheduled;
		private volatile boolean ready;
		private volatile boolean stale;
		private @Nullable FrameTexture texture;
		private @Nullable PWRFrameCopy frameCopy;
		private SpriteContents.AnimationState animation;
		private boolean drawn;
		private long copies;
		private long bytes;

		private Request(TextureAtlasSprite sprite) {
			this.sprite = sprite;
			Identifier atlas = sprite.atlasLocation();
			Identifier name = sprite.contents().name();
			// The atlas and sprite names are both in the id, so equal sprite names in different
			// atlases stay distinct. For example, atlas minecraft:textures/atlas/blocks.png with
			// sprite minecraft:block/water gives
			// cytavo:dynamic/pwr_wreck/minecraft/textures/atlas/blocks.png/minecraft/block/water.
			id = Identifier.parse("cytavo:dynamic/pwr_wreck/" + atlas.getNamespace() + "/" + atlas.getPath() + "/" + name.getNamespace() + "/" + name.getPath());
		}

		private void schedule() {
			// The compare-and-set succeeds once per Request, so only the first request call posts
			// initialise; scheduled is never cleared.
			if ((boolean)SCHEDULED.compareAndSet(this, false, true)) Minecraft.getInstance().execute(this::initialise);
		}

		public Identifier id() { return id; }
		public boolean ready() { return ready; }
		public boolean stale() { return stale; }
		public long copies() { return copies; }
		public long copiedBytes() { return bytes; }
		public TextureAtlasSprite sprite() { return sprite; }

		/**
		 * Lets render-thread code set up the texture now instead of waiting for the posted task;
		 * after initialise returns, ready is false only when the sprite is stale.
		 */
		public boolean ensureNative() {
			RenderSystem.assertOnRenderThread();
			initialise();
			if (ready) ((TextureAtlas) Minecraft.getInstance().getTextureManager().getTexture(sprite.atlasLocation())).getSprite(sprite.contents().name());
			return ready;
		}

		private void initialise() {
			RenderSystem.assertOnRenderThread();
			if (ready || stale) return;
			TextureManager manager = Minecraft.getInstance().getTextureManager();
			TextureAtlas atlas = (TextureAtlas)manager.getTexture(sprite.atlasLocation());
			// The atlas was reloaded and no longer holds this sprite.
			if (atlas.getSprite(sprite.contents().name()) != sprite) {
				stale = true;
				// The two-argument remove leaves a newer Request for the same sprite in place.
				REQUESTS.remove(sprite, this);
				return;
			}
			int width = sprite.contents().width();
			int height = sprite.contents().height();
			// Mips are capped by the atlas and by the bit length of the shorter side: a 16x16
			// sprite gives 32 - 27 = 5 levels, cut to 4 if the atlas has 4.
			int mips = Math.min(atlas.getTexture().getMipLevels(), 32 - Integer.numberOfLeadingZeros(Math.min(width, height)));
			texture = new FrameTexture(id, width, height, mips);
			frameCopy = new PWRFrameCopy(sprite, texture.getTexture());
			manager.register(id, texture);
			atlas.cytavo$watchRepeatFrame(sprite, this);
			AnimatedSprites.add(sprite);
			// The first frame is copied before ready is set, so a ready texture already holds the
			// frame.
			copy(atlas);
			ready = true;
		}

		/**
		 * bind must precede captureDraw, which reads the bound state, and captureDraw must precede
		 * afterUpload, which acts on its flag.
		 */
		public void bind(SpriteContents.AnimationState state) { animation = state; }

		public void captureDraw() {
			// Remember whether this upload draws a new animation frame.
			drawn = animation.needsToDraw();
		}

		public void afterUpload(TextureAtlas atlas) {
			if (drawn) copy(atlas);
		}

		private void copy(TextureAtlas atlas) {
			frameCopy.copy();
			bytes += frameCopy.bytesPerCopy();
			copies++;
		}

		public void release() {
			RenderSystem.assertOnRenderThread();
			// stale blocks any rebuild of this Request; removing the map entry lets a later
			// request create a fresh one.
			ready = false;
			stale = true;
			frameCopy.close();
			Minecraft.getInstance().getTextureManager().release(id);
			frameCopy = null;
			texture = null;
			REQUESTS.remove(sprite, this);
		}
	}

	private static final class FrameTexture extends AbstractTexture {
		FrameTexture(Identifier id, int width, int height, int mips) {
			GpuDevice device = RenderSystem.getDevice();
			texture = device.createTexture(id::toString, 15, GpuFormat.RGBA8_UNORM, width, height, 1, mips);
			textureView = device.createTextureView(texture);
			// Repeat wrapping tiles the frame across UVs beyond 0 to 1, and NEAREST keeps texels
			// sharp.
			sampler = RenderSystem.getSamplerCache().getRepeat(FilterMode.NEAREST);
		}
	}
}

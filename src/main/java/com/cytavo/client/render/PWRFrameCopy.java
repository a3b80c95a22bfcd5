/*
 * Copies one sprite's region out of its atlas texture into every mip level of a separate target
 * texture on the GPU. The constructor does all the setup: it makes one view per target mip, writes
 * one 32-byte rectangle block per mip into a single uniform buffer, and totals the bytes each copy
 * writes. copy() then issues one render pass per mip that samples the atlas through that mip's
 * rectangle. PIPELINE must be handed out through forEachPipeline before copy() can fetch its
 * compiled form, and close() releases the views and the buffer but not the textures.
 */
package com.cytavo.client.render;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.lwjgl.system.MemoryUtil;

/**
 * Owns the views and uniform buffer it creates, so it must be closed; the atlas and target
 * textures stay owned by their callers.
 */
final class PWRFrameCopy implements AutoCloseable {
	/**
	 * The uniform names here must match the strings passed to setUniform in copy().
	 */
	private static final BindGroupLayout PARAMETERS = BindGroupLayout.builder()
			.withUniform("InSampler", UniformType.COMBINED_IMAGE_SAMPLER)
			.withUniform("PWRFrameRect", UniformType.UNIFORM_BUFFER)
			.build();
	/**
	 * Uses the screenquad vertex shader, which is why copy() draws three vertices with no vertex
	 * buffer.
	 */
	private static final RenderPipeline PIPELINE = RenderPipeline.builder(RenderPipelines.POST_PROCESSING_SNIPPET)
			.withLocation(Identifier.parse("cytavo:pipeline/pwr_frame_copy"))
			.withVertexShader("core/screenquad")
			.withFragmentShader(Identifier.parse("cytavo:post/pwr_frame_copy"))
			.withBindGroupLayout(PARAMETERS)
			.withColorTargetState(ColorTargetState.DEFAULT)
			.withCull(false)
			.build();

	private final GpuTextureView sourceView;
	private final GpuTextureView[] targetViews;
	private final GpuBuffer uniforms;
	/**
	 * One 32-byte slice per mip, each starting on a stride boundary inside uniforms.
	 */
	private final GpuBufferSlice[] rectangles;
	/**
	 * Sum of width*height*4 over all target mips; a 16x16 target with 5 mips gives
	 * 1024+256+64+16+4 = 1364.
	 */
	private final long bytesPerCopy;

	PWRFrameCopy(TextureAtlasSprite sprite, GpuTexture target) {
		GpuDevice device = RenderSystem.getDevice();
		// The cast through Object throws ClassCastException if the sprite's atlas location does
		// not resolve to a TextureAtlas.
		TextureAtlas atlas = (TextureAtlas)(Object)Minecraft.getInstance().getTextureManager().getTexture(sprite.atlasLocation());
		GpuTexture source = atlas.getTexture();
		int mips = target.getMipLevels();
		this.sourceView = device.createTextureView(source);
		this.targetViews = new GpuTextureView[mips];
		this.rectangles = new GpuBufferSlice[mips];
		// Each mip's block holds two vec4s (32 bytes), aligned to the device's uniform offset alignment
		int stride = Mth.roundToward(32, device.getDeviceInfo().limits().minUniformOffsetAlignment());
		// Off-heap memory; the finally below frees it even if view or buffer creation throws.
		ByteBuffer data = MemoryUtil.memAlloc(stride * mips);
		// Sprite origin in atlas pixels at mip 0; U0 = 0.25 on a 1024-wide atlas gives x = 256.
		int x = Math.round(sprite.getU0() * source.getWidth(0));
		int y = Math.round(sprite.getV0() * source.getHeight(0));
		long bytes = 0;
		try {
			for (int mip = 0; mip < mips; mip++) {
				this.targetViews[mip] = device.createTextureView(target, mip, 1);
				int width = target.getWidth(mip);
				int height = target.getHeight(mip);
				// The origin is halved per level by shifting and then normalised by the source mip
				// size; x = 256 at mip 2 with a 256-wide source level gives 64/256 = 0.25. The
				// size is the target mip size over the source mip size, and the second vec4
				// carries the mip index.
				Std140Builder.intoBuffer(MemoryUtil.memSlice(data, mip * stride, 32))
						.putVec4((float)(x >> mip) / source.getWidth(mip), (float)(y >> mip) / source.getHeight(mip), (float)width / source.getWidth(mip), (float)height / source.getHeight(mip))
						.putVec4(mip, 0, 0, 0);
				// Four bytes per texel.
				bytes += (long)width * height * 4;
			}
			this.uniforms = device.createBuffer(() -> "PWR repeat frame rectangles", 128, data);
		} finally {
			MemoryUtil.memFree(data);
		}
		// Slicing happens only after the buffer exists, at the same aligned offsets the data was
		// written to.
		for (int mip = 0; mip < mips; mip++)
			this.rectangles[mip] = this.uniforms.slice(mip * stride, 32L);
		this.bytesPerCopy = bytes;
	}

	/**
	 * Callers register the pipeline through this so that RenderSystem.getCompiledPipeline in
	 * copy() can find it.
	 */
	static void forEachPipeline(Consumer<RenderPipeline> registrar) {
		registrar.accept(PIPELINE);
	}

	long bytesPerCopy() {
		return this.bytesPerCopy;
	}

	/**
	 * Each pass targets a single mip view with no clear, so only the fragments the quad covers are
	 * overwritten; sampling is nearest, clamped to edge.
	 */
	void copy() {
		for (int mip = 0; mip < this.targetViews.length; mip++) {
			try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "PWR current repeat frame", this.targetViews[mip], Optional.empty())) {
				pass.setPipeline(RenderSystem.getCompiledPipeline(PIPELINE));
				RenderSystem.bindDefaultUniforms(pass);
				pass.setUniform("PWRFrameRect", this.rectangles[mip]);
				pass.setUniform("InSampler", this.sourceView, RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST, true));
				pass.draw(3, 1, 0, 0);
			}
		}
	}

	@Override
	public void close() {
		this.sourceView.close();
		for (GpuTextureView view : this.targetViews)
			view.close();
		this.uniforms.close();
	}
}

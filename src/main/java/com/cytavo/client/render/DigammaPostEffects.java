/*
 * Draws the full-screen digamma post effects over the main render target. Four screen-quad
 * pipelines share one parameter layout, and the "overlay_flash" pipeline reuses the overlay
 * fragment shader with a different blend. renderOverlays blends static noise, a vignette and a
 * flash onto the main target, and renderDose distorts the whole frame through a swap target. Every
 * draw goes through one helper, which writes two std140 vec4 parameters into a ring buffer and
 * issues a three-vertex pass. Both the swap target and the ring buffer are created lazily and
 * released by close, which may be called at any point.
 */
package com.cytavo.client.render;

import com.hbm.config.HbmConfig;
import com.cytavo.blockentity.machine.dfc.DfcContentConfig;
import com.cytavo.client.DigammaClientEffects;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFactor;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.MappableRingBuffer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;

public final class DigammaPostEffects {
	private static final Identifier VIGNETTE = Identifier.parse("cytavo:textures/vignette.png");
	private static final Identifier NOISE = Identifier.parse("cytavo:textures/bigbadstatic.png");
	private static final BindGroupLayout PARAMETERS = BindGroupLayout.builder()
		.withUniform("DigammaPostParameters", UniformType.UNIFORM_BUFFER).build();
	/**
	 * Null blend means the default colour target state, so DOSE and COPY overwrite their output
	 * instead of blending into it.
	 */
	private static final RenderPipeline DOSE = pipeline("dose", null);
	private static final RenderPipeline COPY = pipeline("copy", null);
	private static final RenderPipeline OVERLAY = pipeline("overlay", new BlendFunction(BlendFactor.SRC_ALPHA, BlendFactor.ONE_MINUS_SRC_ALPHA));
	/**
	 * Additive lightning blend over the same overlay shader; only the pipeline name differs, which
	 * the builder maps back to "digamma_overlay".
	 */
	private static final RenderPipeline FLASH = pipeline("overlay_flash", BlendFunction.LIGHTNING);
	/**
	 * Lazily sized to the main target and rebuilt whenever its width or height changes; close
	 * destroys it and the next dose pass recreates it.
	 */
	private static TextureTarget swap;
	/**
	 * Lazily created by draw and rotated after every pass; close releases it.
	 */
	private static MappableRingBuffer parameters;
	private DigammaPostEffects() {
	}
	/**
	 * Each pipeline gets location "cytavo:pipeline/digamma_<name>" and binds the input sampler
	 * group before the parameter block.
	 */
	private static RenderPipeline pipeline(String name,BlendFunction blend) {
		RenderPipeline.Builder builder = RenderPipeline.builder(RenderPipelines.POST_PROCESSING_SNIPPET)
			.withLocation(Identifier.parse("cytavo:pipeline/digamma_"+name))
			.withVertexShader("core/screenquad")
			.withFragmentShader(Identifier.parse("cytavo:post/digamma_"+(name.equals("overlay_flash")? "overlay":name)))
			.withBindGroupLayout(BindGroupLayouts.IN_SAMPLER)
			.withBindGroupLayout(PARAMETERS)
			.withCull(false);
		builder.withColorTargetState(blend == null? ColorTargetState.DEFAULT : new ColorTargetState(blend));
		return builder.build();
	}
	/**
	 * Lets callers visit all four pipelines without access to the private fields.
	 */
	public static void forEachPipeline(Consumer<RenderPipeline> consumer) {
		consumer.accept(DOSE);
		consumer.accept(COPY);
		consumer.accept(OVERLAY);
		consumer.accept(FLASH);
	}
	/**
	 * Safe to call repeatedly, because each resource is nulled after release, and draw or
	 * renderDose rebuild what they need.
	 */
	public static void close() {
		if (swap != null) {
			swap.destroyBuffers();
			swap = null;
		}
		if (parameters != null) {
			parameters.close();
			parameters = null;
		}
	}
	/**
	 * Nothing is drawn without a level and a player. The three layers are drawn in this order
	 * (noise, vignette, flash), each only when its strength is positive.
	 */
	public static void renderOverlays(RenderTarget main,float partial) {
		Minecraft client = Minecraft.getInstance();
		if (client.level == null || client.player == null) return;
		if (DigammaClientEffects.staticTicks() > 0) {
			AbstractTexture texture = client.getTextureManager().getTexture(NOISE);
			// Full opacity with mode 0. The UV scale follows the GUI-scaled window size, for
			// example a 640x360 GUI gives u = 0.5 and v ≈ 0.167, and noiseOffset shifts the
			// sampling.
			draw(OVERLAY,texture.getTextureView(),main,1,0,client.getWindow().getGuiScaledWidth()/1280f,client.getWindow().getGuiScaledHeight()/2160f,DigammaClientEffects.noiseOffset(),texture.getSampler());
		}
		float vignette = DigammaClientEffects.vignetteAlpha(partial);
		if (vignette > 0)
			draw(OVERLAY,client.getTextureManager().getTexture(VIGNETTE).getTextureView(),main,vignette,0,1,1,0,client.getTextureManager().getTexture(VIGNETTE).getSampler());
		float flash = DfcClientEffects.flashAlpha(partial);
		if (flash > 0)
			draw(FLASH,client.getTextureManager().getTexture(VIGNETTE).getTextureView(),main,flash,1,1,1,0,RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
	}
	/**
	 * Skipped when the dose is exactly 0 or when shaders are disabled in the config.
	 */
	public static void renderDose(RenderTarget main) {
		Minecraft client = Minecraft.getInstance();
		if (client.level == null || client.player == null) return;
		float dose = DigammaClientEffects.dose(client.level);
		if (dose == 0 || HbmConfig.STORE.get(DfcContentConfig.SHADERS_DISABLED)) return;
		if (swap == null || swap.width != main.width || swap.height != main.height) {
			if (swap != null) swap.destroyBuffers();
			swap = new TextureTarget("Digamma post swap",main.width,main.height,GpuFormat.RGBA8_UNORM,null);
		}
		// The dose shader reads main and writes swap, and COPY then writes the result back. This
		// keeps every pass from sampling the texture it renders into.
		draw(DOSE,main.getColorTextureView(),swap,dose,0,1,1,0,RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
		draw(COPY,swap.getColorTextureView(),main,0,0,1,1,0,RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
	}
	/**
	 * The parameters are laid out as vec4(amount, mode, 0, 0) followed by vec4(u, v, offset, 0),
	 * which is 32 bytes under std140. That is exactly the slot size given to the ring buffer.
	 */
	private static void draw(RenderPipeline pipeline,GpuTextureView input,RenderTarget output,float amount,float mode,float u,float v,float offset,GpuSampler sampler) {
		if (parameters == null)
			parameters = new MappableRingBuffer(() -> "Digamma post parameters",130,32);
		GpuBuffer buffer = parameters.currentBuffer();
		// The slot is mapped write-only, and the try block unmaps it before the pass that reads it
		// is recorded.
		try (GpuBufferSlice.MappedView mapped = buffer.map(false,true)) {
			Std140Builder.intoBuffer(mapped.data()).putVec4(amount,mode,0,0).putVec4(u,v,offset,0);
		}
		// No depth attachment and no clear, so the pass draws over the output's existing colour.
		try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "Digamma post",output.getColorTextureView(),Optional.empty(),null,OptionalDouble.empty())) {
			pass.setPipeline(RenderSystem.getCompiledPipeline(pipeline));
			RenderSystem.bindDefaultUniforms(pass);
			pass.setUniform("DigammaPostParameters",buffer);
			pass.setUniform("InSampler",input,sampler);
			// Three vertices and no vertex buffer: the screenquad vertex shader produces the
			// covering triangle on its own.
			pass.draw(3,1,0,0);
		}
		// Moves to the next slot so the following draw does not overwrite parameters that this
		// pass may still be reading.
		parameters.rotate();
	}
}

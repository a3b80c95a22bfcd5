/*
 * Adds a screen-wide offset glitch while a held core of type 3 has a temperature of 100 or more.
 * track offers chamber candidates to the per-level state, and tick rolls random offsets or zeroes
 * them. presentation passes the offsets, faded by the player's distance to the core, to a
 * post-processing shader that draws into a static swap target. The swap target and the uniform
 * ring buffer are created on first use, and close releases both.
 */
package com.cytavo.client.render;

import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.cytavo.blockentity.machine.dfc.DfcCore;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.MappableRingBuffer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

public final class DfcTextureGlitch {
	/**
	 * One uniform block that holds a single vec4 of offsets; its name must match the setUniform
	 * call in presentation.
	 */
	private static final BindGroupLayout PARAMETERS = BindGroupLayout.builder()
			.withUniform("DfcTextureGlitchParameters", UniformType.UNIFORM_BUFFER)
			.build();
	public static final RenderPipeline PIPELINE = RenderPipeline.builder(RenderPipelines.POST_PROCESSING_SNIPPET)
			.withLocation(Identifier.parse("cytavo:pipeline/dfc_texture_glitch"))
			.withVertexShader("core/screenquad")
			.withFragmentShader(Identifier.parse("cytavo:post/dfc_texture_glitch"))
			.withBindGroupLayout(BindGroupLayouts.IN_SAMPLER)
			.withBindGroupLayout(PARAMETERS)
			.withColorTargetState(ColorTargetState.DEFAULT)
			.withCull(false)
			.build();
	private static final RandomSource RANDOM = RandomSource.create();
	private static TextureTarget swap;
	private static MappableRingBuffer parameters;

	private DfcTextureGlitch() { }

	/**
	 * Casts the chamber to DfcCore to read its type and temperature, and holds it only when both
	 * conditions are met; cooler cores and other types are ignored.
	 */
	public static void track(DfcChamberBlockEntity candidate) {
		DfcCore state = (DfcCore) candidate;
		if (state.dfc$coreType() == 3 && state.dfc$temperature() >= 100.0)
			DfcClientEffects.state((ClientLevel) candidate.getLevel()).texture.hold(candidate);
	}

	static void tick(DfcClientEffects.LevelState state) {
		if (!active(state)) {
			state.randomV = state.randomU = 0.0F;
			return;
		}
		// Each offset is a normal sample scaled to a standard deviation of 0.05.
		state.randomU = (float) RANDOM.nextGaussian() * 0.05F;
		state.randomV = (float) RANDOM.nextGaussian() * 0.05F;
		RANDOM.nextGaussian();
	}

	private static boolean active(DfcClientEffects.LevelState state) {
		// Rechecks the held core each time, because it may have cooled or changed type, or the
		// runtime may have been turned off, after it was held.
		var core = state.texture.core;
		return core != null
				&& DfcRuntimeData.enabled()
				&& core.dfc$coreType() == 3
				&& core.dfc$temperature() >= 100.0;
	}

	public static GpuTextureView presentation(GpuTextureView input) {
		var client = Minecraft.getInstance();
		var level = client.level;
		if (level == null || client.player == null)
			return input;
		var state = DfcClientEffects.state(level);
		if (!active(state))
			return input;
		double distance = client.player.position()
				.distanceTo(net.minecraft.world.phys.Vec3.atCenterOf(
						state.texture.core.getBlockPos()));
		// The fade is 1 at 3 blocks or closer and falls as the twelfth power of a linear ramp. At
		// 65.5 blocks the ramp is 0.5 and the fade is about 0.00024. From 128 blocks on the fade
		// is 0, so the pass below is skipped.
		float fade = (float) Math.pow(Math.clamp(1.0 - (distance - 3.0) / 125.0, 0.0, 1.0), 12.0);
		float u = state.randomU * fade;
		float v = state.randomV * fade;
		if (u == 0.0F && v == 0.0F)
			return input;
		int width = input.getWidth(0);
		int height = input.getHeight(0);
		// The swap target follows the input's level-0 size and is rebuilt, freeing the old
		// buffers, whenever that size changes.
		if (swap == null || swap.width != width || swap.height != height) {
			if (swap != null)
				swap.destroyBuffers();
			swap = new TextureTarget("DFC presentation texture glitch",
					width, height, GpuFormat.RGBA8_UNORM, null);
		}
		if (parameters == null)
			parameters = new MappableRingBuffer(() -> "DFC presentation texture offsets", 130, 16);
		GpuBuffer buffer = parameters.currentBuffer();
		// The mapped view is closed before the pass runs; the vec4 carries the offsets in x and y,
		// with z and w set to zero.
		try (GpuBufferSlice.MappedView data = buffer.map(false, true)) {
			Std140Builder.intoBuffer(data.data()).putVec4(u, v, 0.0F, 0.0F);
		}
		// The pass renders into the swap target with no clear colour and no depth target, and the
		// three-vertex draw covers the whole target.
		try (var pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
				() -> "DFC presentation texture glitch", swap.getColorTextureView(),
				Optional.empty(), null, OptionalDouble.empty())) {
			pass.setPipeline(RenderSystem.getCompiledPipeline(PIPELINE));
			RenderSystem.bindDefaultUniforms(pass);
			pass.setUniform("DfcTextureGlitchParameters", buffer);
			pass.setUniform("InSampler", input,
					RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
			pass.draw(3, 1, 0, 0);
		}
		// Rotating the ring buffer gives the next frame a different slot to write.
		parameters.rotate();
		return swap.getColorTextureView();
	}

	/**
	 * Releases the swap target and the ring buffer; a later presentation call recreates them on
	 * demand.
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
}

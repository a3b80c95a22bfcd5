/*
 * Defines a fixed set of tint variants for textured GUI drawing, each compiled into its own
 * pipeline when the enum is initialised. The RGB multiplier and alpha are baked into the fragment
 * shader as defines. Additive variants switch to the LIGHTNING blend and add the PWR_ALPHA_ALWAYS
 * define. forEach hands every variant's pipeline to a registrar.
 */
package com.cytavo.client.render;

import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class PWRGuiPipelines {
	/**
	 * rgb and alpha become shader defines rather than uniforms, so every combination needs its own
	 * constant and pipeline.
	 */
	public enum Tint {
		FULL(1F, 1F, false),
		HOVER(0.85F, 1F, false),
		UNEQUAL(1F, 0.4F, false),
		HOVER_UNEQUAL(0.85F, 0.4F, false),
		DEMAND(1F, 0.25F, false),
		HOVER_DEMAND(0.85F, 0.25F, false),
		GLOW_FULL(1F, 1F, true),
		GLOW_CORE(1F, 0.1F, true),
		GLOW_HALO(1F, 0.2F, true);

		public final float rgb;
		public final float alpha;
		public final boolean additive;
		public final RenderPipeline pipeline;

		Tint(float rgb, float alpha, boolean additive) {
			this.rgb = rgb;
			this.alpha = alpha;
			this.additive = additive;
			// The id follows the constant name: HOVER_DEMAND becomes
			// cytavo:pipeline/pwr_gui_hover_demand. Renaming a constant changes the id.
			RenderPipeline.Builder builder = RenderPipeline.builder(RenderPipelines.GUI_TEXTURED_SNIPPET)
					.withLocation(Identifier.fromNamespaceAndPath("cytavo", "pipeline/pwr_gui_" + name().toLowerCase(Locale.ROOT)))
					.withFragmentShader(Identifier.parse("cytavo:core/pwr_gui_tint"))
					.withShaderDefine("PWR_TINT_RGB", rgb)
					.withShaderDefine("PWR_TINT_ALPHA", alpha)
					.withColorTargetState(new ColorTargetState(additive ? BlendFunction.LIGHTNING : BlendFunction.TRANSLUCENT));
			// Set only for additive tints.
			if (additive)
				builder.withShaderDefine("PWR_ALPHA_ALWAYS");
			this.pipeline = builder.build();
		}
	}

	private PWRGuiPipelines() {
	}

	/**
	 * Visits every tint in declaration order.
	 */
	public static void forEach(Consumer<RenderPipeline> registrar) {
		for (Tint tint : Tint.values())
			registrar.accept(tint.pipeline);
	}
}

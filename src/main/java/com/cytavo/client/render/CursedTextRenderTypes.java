/*
 * Draws text in the world through custom pipelines: colour-only and two-sided variants, each with
 * a grayscale twin, with RenderTypes cached per glyph sheet texture in four maps. submit lays out
 * the text with Font and reads each glyph's normal render type only to learn its sheet texture and
 * whether it is grayscale. Glyphs from any other pipeline are rejected. It then fetches or creates
 * the matching cached type and submits the glyph geometry with it. forEach hands all four
 * pipelines to a registrar.
 */
package com.cytavo.client.render;

import com.hbm.client.render.WorldRenderPipeline;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.TextRenderable;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

public final class CursedTextRenderTypes {
	public static final RenderPipeline COLOR_ONLY_PIPELINE = colorOnly("cytavo:pipeline/text_color_only", false);
	public static final RenderPipeline COLOR_ONLY_GRAYSCALE_PIPELINE = colorOnly("cytavo:pipeline/text_color_only_grayscale", true);
	public static final RenderPipeline TWO_SIDED_PIPELINE = twoSided("cytavo:pipeline/text_two_sided", false);
	public static final RenderPipeline TWO_SIDED_GRAYSCALE_PIPELINE = twoSided("cytavo:pipeline/text_two_sided_grayscale", true);
	/**
	 * Each map holds one RenderType per sheet texture for its pipeline, so text that repeats a
	 * sheet reuses the same type instead of creating a new one.
	 */
	private static final Map<Identifier, RenderType> COLOR_ONLY = new HashMap<>();
	private static final Map<Identifier, RenderType> COLOR_ONLY_GRAYSCALE = new HashMap<>();
	private static final Map<Identifier, RenderType> TWO_SIDED = new HashMap<>();
	private static final Map<Identifier, RenderType> TWO_SIDED_GRAYSCALE = new HashMap<>();

	private CursedTextRenderTypes() {
	}

	public static void forEach(Consumer<RenderPipeline> output) {
		output.accept(COLOR_ONLY_PIPELINE);
		output.accept(COLOR_ONLY_GRAYSCALE_PIPELINE);
		output.accept(TWO_SIDED_PIPELINE);
		output.accept(TWO_SIDED_GRAYSCALE_PIPELINE);
	}

	public static void submitColorOnly(SubmitNodeCollector collector, PoseStack pose, Font font, FormattedCharSequence text, int color, int lightCoords) {
		submit(collector, pose, font, text, color, lightCoords, false);
	}

	public static void submitTwoSided(SubmitNodeCollector collector, PoseStack pose, Font font, FormattedCharSequence text, int color, int lightCoords) {
		submit(collector, pose, font, text, color, lightCoords, true);
	}

	private static void submit(SubmitNodeCollector collector, PoseStack pose, Font font, FormattedCharSequence text, int color, int lightCoords, boolean twoSided) {
		// Text is laid out at the pose origin, so position, rotation and scale come only from the
		// PoseStack the caller passes.
		font.prepareText(text, 0f, 0f, color, false, false, 0).visit(new Font.GlyphVisitor() {
			@Override
			public void acceptRenderable(TextRenderable glyph) {
				// The vanilla type is read, not drawn with: it supplies the Sampler0 sheet and
				// tells the grayscale and normal pipelines apart.
				RenderType sheet = glyph.renderType(Font.DisplayMode.NORMAL);
				Identifier texture = sheet.state.textures.get("Sampler0").location();
				boolean grayscale = sheet.pipeline() == RenderPipelines.TEXT_GRAYSCALE;
				// Any glyph whose normal type uses neither vanilla TEXT nor TEXT_GRAYSCALE throws,
				// with the type's description as the message.
				if (!grayscale && sheet.pipeline() != RenderPipelines.TEXT) {
					throw new IllegalStateException(sheet.toString());
				}
				// For example, a two-sided call on a grayscale glyph from sheet S looks up
				// TWO_SIDED_GRAYSCALE, creates a type for S with TWO_SIDED_GRAYSCALE_PIPELINE
				// once, and the next glyph on S reuses it.
				RenderType type = twoSided
						? (grayscale ? TWO_SIDED_GRAYSCALE : TWO_SIDED).computeIfAbsent(texture, sheetTexture -> type(
						"cytavo_text_two_sided", grayscale ? TWO_SIDED_GRAYSCALE_PIPELINE : TWO_SIDED_PIPELINE, sheetTexture))
						: (grayscale ? COLOR_ONLY_GRAYSCALE : COLOR_ONLY).computeIfAbsent(texture, sheetTexture -> type(
						"cytavo_text_color_only", grayscale ? COLOR_ONLY_GRAYSCALE_PIPELINE : COLOR_ONLY_PIPELINE, sheetTexture));
				// The glyph writes its vertices with the pose matrix the collector supplies and
				// the caller's packed light.
				collector.submitCustomGeometry(pose, type, (p, buffer) -> glyph.render(p.pose(), buffer, lightCoords, false));
			}
		});
	}

	private static RenderType type(String name, RenderPipeline pipeline, Identifier sheet) {
		// The sheet is bound to "Sampler0", the same sampler name read from the vanilla type, and
		// the lightmap is enabled so lightCoords take effect.
		return RenderType.create(name, RenderSetup.builder(pipeline).withTexture("Sampler0", sheet).useLightmap().createRenderSetup());
	}

	/**
	 * Culling is off so the text shows from behind as well, with translucent blending; the depth
	 * state is left as the world text snippet sets it.
	 */
	private static RenderPipeline twoSided(String location, boolean grayscale) {
		RenderPipeline.Builder builder = RenderPipeline.builder(RenderPipelines.WORLD_TEXT_SNIPPET)
				.withLocation(Identifier.parse(location)).withVertexShader("core/text").withFragmentShader("core/text")
				.withCull(false).withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT));
		// The grayscale variant uses the same shader files with IS_GRAYSCALE defined.
		if (grayscale) builder.withShaderDefine("IS_GRAYSCALE");
		return WorldRenderPipeline.of(builder);
	}

	/**
	 * Culling stays on. The depth state keeps the default depth test and passes false as its
	 * second argument, so this pipeline does not write depth.
	 */
	private static RenderPipeline colorOnly(String location, boolean grayscale) {
		RenderPipeline.Builder builder = RenderPipeline.builder(RenderPipelines.WORLD_TEXT_SNIPPET)
				.withLocation(Identifier.parse(location)).withVertexShader("core/text").withFragmentShader("core/text")
				.withCull(true).withDepthStencilState(new DepthStencilState(DepthStencilState.DEFAULT.depthTest(), false))
				.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT));
		if (grayscale) builder.withShaderDefine("IS_GRAYSCALE");
		return WorldRenderPipeline.of(builder);
	}
}

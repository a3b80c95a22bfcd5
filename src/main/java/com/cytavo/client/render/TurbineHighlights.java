/*
 * Draws temporary red markers that link two blocks in the client level and labels them with a
 * translated error text, all drawn through terrain. show() turns a pair of block positions into
 * two Mark records stored in the level's LevelState. On each frame, submit() drops expired marks
 * and sends their line vertices and billboarded label glyphs to the collector in camera-relative
 * coordinates. Lines and text use custom pipelines whose depth compare always passes, and text
 * render types are cached per glyph texture until reload() clears them.
 */
package com.cytavo.client.render;

import com.hbm.client.render.ParticleRenderTypes;
import com.hbm.render.util.Vertices;
import com.cytavo.client.CursedClientLevel;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.TextRenderable;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public final class TurbineHighlights {
	private static final int RED = 0xFFFF0000;
	/**
	 * Vertices are consumed in pairs as debug lines, and because the depth compare always passes,
	 * the marker stays visible behind blocks.
	 */
	private static final RenderPipeline LINES = RenderPipeline.builder(
			ParticleRenderTypes.MATRICES_NO_FOG_SNIPPET
	).withLocation(net.minecraft.resources.Identifier.parse("cytavo:pipeline/modular_turbine_error_lines"))
			.withVertexShader("core/position_color")
			.withFragmentShader("core/position_color")
			.withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
			.withPrimitiveTopology(PrimitiveTopology.DEBUG_LINES)
			.withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
			.withDepthStencilState(new DepthStencilState(CompareOp.ALWAYS_PASS, false))
			.withCull(false)
			.build();
	private static final RenderType LINE_TYPE = RenderType.create(
			"cytavo_modular_turbine_error_lines",
			RenderSetup.builder(LINES).createRenderSetup()
	);
	private static final RenderPipeline TEXT = textPipeline(false);
	private static final RenderPipeline GRAYSCALE = textPipeline(true);
	/**
	 * Render types for glyph sheets, keyed by the sheet texture id and split by whether the
	 * vanilla glyph used the grayscale pipeline; submit() fills them lazily.
	 */
	private static final Map<net.minecraft.resources.Identifier, RenderType> textTypes = new HashMap<>();
	private static final Map<net.minecraft.resources.Identifier, RenderType> grayscaleTypes = new HashMap<>();

	/**
	 * Per-level holder reached through CursedClientLevel, so marks belong to the level they were
	 * shown in.
	 */
	public static final class LevelState {
		private final ArrayList<Mark> marks = new ArrayList<>();
	}

	/**
	 * lines holds vertex pairs for the debug-line topology, label is the world position of the
	 * text, and submit() compares expires against GameTime.now().
	 */
	private record Mark(Vec3[] lines, Vec3 label, long expires) {}

	private TurbineHighlights() {}

	/**
	 * Builds on the vanilla text snippet but is see-through with an always-passing depth compare;
	 * the grayscale variant only adds the IS_GRAYSCALE define.
	 */
	private static RenderPipeline textPipeline(boolean grayscale) {
		RenderPipeline.Builder builder = RenderPipeline.builder(
				net.minecraft.client.renderer.RenderPipelines.TEXT_SNIPPET
		).withLocation(net.minecraft.resources.Identifier.parse(
				"cytavo:pipeline/modular_turbine_error_text" + (grayscale ? "_grayscale" : "")
		)).withVertexShader("core/text")
				.withFragmentShader("core/text")
				.withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
				.withShaderDefine("ALPHA_CUTOUT", 0f)
				.withShaderDefine("IS_SEE_THROUGH")
				.withDepthStencilState(new DepthStencilState(CompareOp.ALWAYS_PASS, false))
				.withCull(false);
		if (grayscale)
			builder.withShaderDefine("IS_GRAYSCALE");
		return builder.build();
	}

	/**
	 * Hands all three custom pipelines to the caller's consumer.
	 */
	public static void pipelines(Consumer<RenderPipeline> output) {
		output.accept(LINES);
		output.accept(TEXT);
		output.accept(GRAYSCALE);
	}

	/**
	 * Reads Minecraft's current client level, so a level must be loaded when this is called.
	 */
	public static void show(BlockPos first, BlockPos second) {
		ClientLevel level = Minecraft.getInstance().level;
		var marks = CursedClientLevel.of(level).cytavo$turbineHighlights().marks;
		Vec3 a = Vec3.atCenterOf(first);
		Vec3 b = Vec3.atCenterOf(second);
		Vec3 ray = b.subtract(a);
		// Both marks share one expiry, 8000 added to GameTime.millis(level).
		long expires = com.hbm.util.GameTime.millis(level) + 8_000L;
		marks.add(mark(a, ray, expires));
		// The second block gets a zero ray, so it shows its cube outline and a zero-length line
		// from its center to itself, and its label sits at its own center.
		marks.add(mark(b, Vec3.ZERO, expires));
	}

	private static Mark mark(Vec3 center, Vec3 ray, long expires) {
		ArrayList<Vec3> lines = new ArrayList<>();
		Vec3[] looks = new Vec3[] {
				new Vec3(0, 0, -1),
				new Vec3(1, 0, 0),
				new Vec3(0, -1, 0)
		};
		Vec3[] ups = new Vec3[] {
				new Vec3(0, 1, 0),
				new Vec3(0, 1, 0),
				new Vec3(0, 0, -1)
		};
		// For example, blocks 1 apart (ray length 1) get a single center-to-center line, while
		// blocks 5 apart get corner links instead.
		boolean longRay = ray.length() > Math.sqrt(3d);
		// Cube edges around the block; with a long ray every corner is also linked to the other block
		for (int axis = 0; axis < 3; axis++) {
			Vec3 look = looks[axis];
			Vec3 up = ups[axis];
			Vec3 right = look.cross(up);
			// bits 0 to 3 map to (x, y) = (-1,-1), (-1,1), (1,-1), (1,1), giving the four edges
			// parallel to look for this axis; three axes make 12 edges, or 24 vertices.
			for (int bits = 0; bits < 4; bits++) {
				int x = ((bits >> 1) * 2) - 1;
				int y = ((bits & 1) * 2) - 1;
				for (int z = -1; z <= 1; z += 2)
					lines.add(corner(center, right, up, look, x, y, z));
				// Each corner lies on three edges, so its link to the other center is emitted
				// three times, and a long-ray mark totals 72 vertices.
				if (longRay)
					for (int z = -1; z <= 1; z += 2) {
						lines.add(corner(center, right, up, look, x, y, z));
						lines.add(center.add(ray));
					}
			}
		}
		if (!longRay) {
			lines.add(center);
			lines.add(center.add(ray));
		}
		// The label sits 0.41421 of the way along the ray; with blocks 10 apart on one axis, it is
		// about 4.14 blocks from the first center.
		return new Mark(lines.toArray(Vec3[]::new), center.add(ray.scale(0.41421D)), expires);
	}

	/**
	 * right, up and look are unit axes, so halving the signed sum lands on a corner of the block
	 * around center; (1,1,1) gives center plus half of right+up+look.
	 */
	private static Vec3 corner(Vec3 center, Vec3 right, Vec3 up, Vec3 look, int x, int y, int z) {
		var point = right.scale(x).add(up.scale(y)).add(look.scale(z));
		return center.add(point.x / 2d, point.y / 2d, point.z / 2d);
	}

	public static void submit(CameraRenderState camera, SubmitNodeCollector collector) {
		var marks = CursedClientLevel.of(Minecraft.getInstance().level).cytavo$turbineHighlights().marks;
		// Expired marks are pruned on every submit, so they vanish even if show() is never called
		// again.
		marks.removeIf(candidate -> com.hbm.util.GameTime.now() >= candidate.expires());
		if (marks.isEmpty())
			return;
		PoseStack pose = new PoseStack();
		Font font = Minecraft.getInstance().font;
		OrderedSubmitNodeCollector output = collector.order(1000);
		Component label = Component.translatable("gui.cytavo.modular_turbine.error");
		for (Mark mark : marks) {
			// Vertices are made relative to camera.pos while the pose is still identity, so the
			// line geometry needs no view translation.
			Vec3 view = camera.pos;
			output.submitCustomGeometry(
					pose,
					LINE_TYPE,
					(matrix, buffer) -> {
						for (Vec3 point : mark.lines())
							Vertices.emit(buffer, matrix,
									(float)(point.x - view.x),
									(float)(point.y - view.y),
									(float)(point.z - view.z),
									RED);
					}
			);
			// The push/pop pair keeps the label transform from leaking into the next mark's lines,
			// which rely on the identity pose.
			pose.pushPose();
			pose.translate(
					mark.label().x - view.x,
					mark.label().y - view.y,
					mark.label().z - view.z
			);
			// The yaw and pitch rotations turn the label toward the camera; the negative scale
			// then flips text that the font lays out with y pointing down.
			pose.rotate(Axis.YP.rotationDegrees(-camera.yRot));
			pose.rotate(Axis.XP.rotationDegrees(camera.xRot));
			pose.scale(-1f, -1f, 1f);
			// Shrinks font units so that 32 of them span one block.
			pose.scale(0.03125f, 0.03125f, 0.03125f);
			// Centers the text horizontally on the label point by half the label width and offsets
			// it 3.5 font units vertically.
			pose.translate(-font.width(label) / 2d, -3.5D, 0D);
			font.prepareText(label.getVisualOrderText(), 0, 0, RED, false, false, 0).visit(new Font.GlyphVisitor() {
				@Override
				public void acceptRenderable(TextRenderable glyph) {
					RenderType vanilla = glyph.renderType(Font.DisplayMode.NORMAL);
					// Grayscale glyphs are detected by the vanilla pipeline instance, so they keep
					// the grayscale define when moved to the see-through pipeline.
					boolean gray = vanilla.pipeline() == net.minecraft.client.renderer.RenderPipelines.TEXT_GRAYSCALE;
					var sheet = vanilla.state.textures.get("Sampler0").location();
					// Only the Sampler0 texture is carried over from the vanilla type; one render
					// type is created per sheet and reused until reload().
					var type = (gray ? grayscaleTypes : textTypes).computeIfAbsent(
							sheet,
							id -> RenderType.create(
									"cytavo_modular_turbine_error_text",
									RenderSetup.builder(gray ? GRAYSCALE : TEXT)
											.withTexture("Sampler0", id)
											.createRenderSetup()
							)
					);
					// Glyphs are drawn at full brightness whatever the world light.
					output.submitCustomGeometry(
							pose,
							type,
							(matrix, buffer) -> glyph.render(matrix.pose(), buffer, LightTexture.FULL_BRIGHT, false)
					);
				}
			});
			pose.popPose();
		}
	}

	/**
	 * Empties both caches so the next submit rebuilds render types from the current glyph sheets.
	 */
	public static void reload() {
		textTypes.clear();
		grayscaleTypes.clear();
	}
}

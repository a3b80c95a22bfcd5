/*
 * Draws a wireframe box around the cell where the held block item would be placed, coloured by how
 * heavily the structural simulation says that cell would be loaded. submit gathers the player, the
 * held stack and the aimed block, runs StructuralIntegrity.simulate on the adjacent cell, and
 * passes the simulation's maxRatio to draw. draw turns that ratio into an animated scale and alpha
 * and calls box once or twice. Each box call emits line pairs through square and side into one
 * custom geometry submission.
 */
package com.cytavo.client.render;

import com.hbm.client.render.ParticleRenderTypes;
import com.hbm.render.util.Vertices;
import com.hbm.util.GameTime;
import com.cytavo.client.SeismicClientState;
import com.cytavo.client.SeismicPresentation;
import com.cytavo.handler.seismic.StructuralIntegrity;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/** Draws the loading and not-fit boxes for the block that right click would place. */
public final class SeismicPlacementPreview {
	/**
	 * Line topology takes vertices in pairs, so every two consecutive vertex calls below form one
	 * segment; culling is off and colours blend translucently.
	 */
	public static final RenderPipeline PIPELINE = RenderPipeline.builder(ParticleRenderTypes.MATRICES_NO_FOG_SNIPPET)
			.withLocation(Identifier.parse("cytavo:pipeline/structural_integrity_preview"))
			.withVertexShader("core/position_color")
			.withFragmentShader("core/position_color")
			.withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
			.withPrimitiveTopology(PrimitiveTopology.DEBUG_LINES)
			.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
			.withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, true))
			.withCull(false)
			.build();
	private static final RenderType TYPE = RenderType.create(
			"cytavo_structural_integrity_preview",
			RenderSetup.builder(PIPELINE).createRenderSetup());

	private SeismicPlacementPreview() {
	}

	public static void submit(CameraRenderState camera, SubmitNodeCollector collector) {
		Minecraft client = Minecraft.getInstance();
		if (client.level == null || client.player == null) return;
		// Nothing is shown while the seismic mode is not automatic and its value is zero or below.
		if (!SeismicClientState.automatic() && SeismicClientState.value() <= 0) return;
		ItemStack stack = client.player.getMainHandItem();
		if (!(stack.getItem() instanceof BlockItem) || !(client.hitResult instanceof BlockHitResult hit) ||
				hit.getType() != HitResult.Type.BLOCK) return;
		// The preview cell is the one next to the hit block on the clicked face, where a placed
		// block would go.
		BlockPos target = hit.getBlockPos().relative(hit.getDirection());
		StructuralIntegrity.Simulation result = StructuralIntegrity.simulate(
				client.level,
				target,
				SeismicPresentation.heldState(stack));
		// A null simulation means there is no result for that cell, so no box is drawn.
		if (result == null) return;
		draw(target, result.maxRatio(), GameTime.now(), camera, collector);
	}

	public static void draw(BlockPos position, double ratio, long now, CameraRenderState camera, SubmitNodeCollector collector) {
		PoseStack pose = new PoseStack();
		// The pose is relative to the camera and centred on the block, so unit coordinates from
		// -0.5 to 0.5 span the cell.
		pose.translate(
				position.getX() + 0.5D - camera.pos.x,
				position.getY() + 0.5D - camera.pos.y,
				position.getZ() + 0.5D - camera.pos.z);
		// full is the share of the box height drawn white from the bottom; at a maxRatio of 1 or
		// more it is zero or negative and the whole box reads as over the limit.
		double full = 1D - ratio;
		// growth is the phase of a repeating 1000-unit cycle, from 0 up to just under 1.
		double growth = Math.floorMod(now, 1_000L) / 1_000D;
		if (ratio < 1D) {
			box(pose, collector, full, 0.75D, 0.75F);
			// The pulse box spans the first three quarters of the cycle. At growth 0.375, pulse is
			// 0.5, giving scale 0.825 and alpha 0.25^1.5 = 0.125; past growth 0.75, pulse exceeds
			// 1 and the box is skipped.
			double pulse = growth / 0.75D;
			if (pulse <= 1D) box(pose, collector, full, 0.75D + pulse * 0.15D, (float)Math.pow(0.5D - pulse / 2D, 1.5D));
		} else {
			// Over the limit a single box breathes instead. The sine rises to 1 at growth 0.375,
			// giving scale 0.85, and falls back to 0 at 0.75; the clamp then holds scale 0.75 for
			// the rest of the cycle.
			double sine = Math.max(Math.sin(growth * Math.PI / 0.75D), 0D);
			box(pose, collector, full, 0.75D + 0.1D * (float)sine, 0.75F);
		}
	}

	/**
	 * ratio here is draw's full value. The push and pop keep this scale from carrying into later
	 * boxes that share the pose.
	 */
	private static void box(PoseStack pose, SubmitNodeCollector collector, double ratio, double scale, float alpha) {
		pose.pushPose();
		pose.scale((float)scale, (float)scale, (float)scale);
		collector.order(1_000).submitCustomGeometry(pose, TYPE, (matrix, buffer) -> {
			int ordinary = ARGB.colorFromFloat(alpha, 1F, 1F, 1F);
			int excess = ARGB.colorFromFloat(alpha, 1F, 0F, 0F);
			// The bottom outline turns red only when no part of the height is within the limit.
			square(matrix, buffer, -0.5D, ratio <= 0D ? excess : ordinary);
			for (int xSign = -1; xSign <= 1; xSign += 2)
			for (int zSign = -1; zSign <= 1; zSign += 2) {
				// Each corner edge is split at height -0.5 + ratio, white below and red above. For
				// maxRatio 0.25, full is 0.75, so edges are white up to 0.25 and red from there to
				// the top.
				if (ratio > 0D) {
					side(matrix, buffer, -xSign / 2D, -zSign / 2D, -0.5D, -0.5D + ratio, ordinary);
					side(matrix, buffer, xSign / 2D, -zSign / 2D, -0.5D, -0.5D + ratio, ordinary);
					side(matrix, buffer, -xSign / 2D, zSign / 2D, -0.5D, -0.5D + ratio, ordinary);
					side(matrix, buffer, xSign / 2D, zSign / 2D, -0.5D, -0.5D + ratio, ordinary);
				}
				if (ratio < 1D) {
					side(matrix, buffer, -xSign / 2D, -zSign / 2D, -0.5D + ratio, 0.5D, excess);
					side(matrix, buffer, xSign / 2D, -zSign / 2D, -0.5D + ratio, 0.5D, excess);
					side(matrix, buffer, -xSign / 2D, zSign / 2D, -0.5D + ratio, 0.5D, excess);
					side(matrix, buffer, xSign / 2D, zSign / 2D, -0.5D + ratio, 0.5D, excess);
				}
			}
			// The top outline stays white only when the whole height is within the limit.
			square(matrix, buffer, 0.5D, ratio >= 1D ? ordinary : excess);
		});
		pose.popPose();
	}

	/**
	 * Eight vertices form four segments tracing the square's edges at height y.
	 */
	private static void square(PoseStack.Pose pose, VertexConsumer output, double y, int color) {
		vertex(pose, output, -0.5D, y, -0.5D, color);
		vertex(pose, output, 0.5D, y, -0.5D, color);
		vertex(pose, output, 0.5D, y, -0.5D, color);
		vertex(pose, output, 0.5D, y, 0.5D, color);
		vertex(pose, output, 0.5D, y, 0.5D, color);
		vertex(pose, output, -0.5D, y, 0.5D, color);
		vertex(pose, output, -0.5D, y, 0.5D, color);
		vertex(pose, output, -0.5D, y, -0.5D, color);
	}

	/**
	 * Emits one vertical segment at corner (x, z), running from bottom to top.
	 */
	private static void side(
			PoseStack.Pose pose,
			VertexConsumer output,
			double x,
			double z,
			double bottom,
			double top,
			int color) {
		vertex(pose, output, x, bottom, z, color);
		vertex(pose, output, x, top, z, color);
	}

	private static void vertex(
			PoseStack.Pose pose,
			VertexConsumer output,
			double x,
			double y,
			double z,
			int color) {
		Vertices.emit(output, pose, (float)x, (float)y, (float)z, color);
	}
}

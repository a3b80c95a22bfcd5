/*
 * Draws a control panel's instrument frame through the vanilla path. During extraction, the
 * current InstrumentFrames frame is stored in the render state. Submit then emits each non-fixed
 * mesh as custom geometry and each text either as additive text or as normal ordered text. Every
 * element is drawn under its own pose, which is pushed and popped around it. Full-bright elements
 * override the block light.
 */
package com.cytavo.client.render;

import com.hbm.client.render.TextRenderTypes;
import com.hbm.render.util.Vertices;
import com.cytavo.blockentity.machine.ControlPanelBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/** Vanilla block-entity renderer for the Control Panel's instrument frame. */
public final class ControlPanelRenderer implements BlockEntityRenderer<ControlPanelBlockEntity, ControlPanelRenderer.State> {
	private final Font font;

	public ControlPanelRenderer(BlockEntityRendererProvider.Context context) {
		font = context.font();
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public boolean shouldRenderOffScreen() {
		// The panel keeps rendering even when its block is off screen.
		return true;
	}

	@Override
	public void extractRenderState(ControlPanelBlockEntity blockEntity, State state, float partialTicks, Vec3 cameraPosition,
								   ModelFeatureRenderer.@Nullable CrumblingOverlay overlay) {
		BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPosition, overlay);
		// The frame may be null, and then submit draws nothing.
		state.frame = InstrumentFrames.current(blockEntity);
	}

	@Override
	public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
		if (state.frame == null) return;
		for (InstrumentCanvas.Mesh mesh : state.frame.meshes()) {
			// Meshes marked fixed are skipped in this renderer.
			if (mesh.fixed()) continue;
			poseStack.pushPose();
			poseStack.mulPose(mesh.pose());
			int light = mesh.surface().fullBright() ? LightTexture.FULL_BRIGHT : state.lightCoords;
			// The mesh's order value sets its place among the collector's submissions.
			collector.order(mesh.order()).submitCustomGeometry(poseStack, InstrumentRenderTypes.get(mesh.surface()),
				(pose, vertices) -> {
					// Each vertex is 8 floats: position xyz, uv, normal xyz
					float[] data = mesh.vertices();
					// Surfaces marked as text use only position and uv. Their position is
					// transformed by hand, and their normal floats at i+5 to i+7 are ignored.
					// Other surfaces go through Vertices.emit with the normal.
					for (int i = 0; i < data.length; i += 8) {
						if (mesh.surface().text()) {
							Vector3f position = pose.pose().transformPosition(new Vector3f(data[i], data[i + 1], data[i + 2]));
							vertices.addVertex(position.x, position.y, position.z).setColor(mesh.color())
									.setUv(data[i + 3], data[i + 4]).setLight(light);
						} else {
							Vertices.emit(vertices, pose, data[i], data[i + 1], data[i + 2], mesh.color(),
								data[i + 3], data[i + 4], light, data[i + 5], data[i + 6], data[i + 7]);
						}
					}
				});
			poseStack.popPose();
		}
		for (InstrumentCanvas.Text text : state.frame.texts()) {
			poseStack.pushPose();
			poseStack.mulPose(text.pose());
			int light = text.fullBright() ? LightTexture.FULL_BRIGHT : state.lightCoords;
			// Additive text is moved to its x and y on the pose stack and drawn at the origin.
			// Normal text instead passes x and y to submitText along with its order.
			if (text.additive()) {
				poseStack.translate(text.x(), text.y(), 0);
				TextRenderTypes.submitAdditive(collector, poseStack, font, text.text().getVisualOrderText(), text.color(), light);
			} else {
				collector.order(text.order()).submitText(poseStack, text.x(), text.y(), text.text().getVisualOrderText(),
					false, net.minecraft.client.gui.Font.DisplayMode.NORMAL, light, text.color(), 0, 0);
			}
			poseStack.popPose();
		}
	}

	public static final class State extends BlockEntityRenderState {
		/**
		 * This field is filled during extraction and may be null when there is no current frame.
		 */
		InstrumentCanvas.@Nullable Frame frame;
	}
}

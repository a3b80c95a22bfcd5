/*
 * Draws null figures without Flywheel by turning frame snapshots into model submissions. prepare
 * pairs the frames with one model per pose part, baking the parts from the entity model set and
 * reusing them until that set instance changes; submit then walks the scene and queues each part
 * twice, once as glowing eyes and once as the lit, translucent body. The scene must come from
 * prepare so that its model array matches the part order of each frame's matrices.
 */
package com.cytavo.client.render;

import com.cytavo.client.model.NullModel;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Unit;
import net.minecraft.world.phys.Vec3;

public final class NullNativeRenderer {
	/**
	 * Frames and models are paired by index: models[i] draws the child named NullPose.PARTS[i]
	 * with each frame's parts()[i].
	 */
	public record Scene(NullFrame[] frames, Model.Simple[] models) {}

	public static final Scene EMPTY = new Scene(new NullFrame[0], new Model.Simple[0]);
	private static EntityModelSet modelSet;
	private static Model.Simple[] models;

	private NullNativeRenderer() {}

	public static Scene prepare(NullFrame[] frames) {
		// No frames means nothing to draw, so the model set is not touched.
		if (frames.length == 0) return EMPTY;
		EntityModelSet current = Minecraft.getInstance().getEntityModels();
		if (current != modelSet) {
			modelSet = current;
			ModelPart root = current.bakeLayer(NullModel.LAYER);
			models = new Model.Simple[NullPose.PARTS.length];
			for (int index = 0; index < models.length; ++index) {
				ModelPart part = root.getChild(NullPose.PARTS[index]);
				models[index] = new Model.Simple(part, ignored -> NullRenderTypes.BODY);
			}
		}
		return new Scene(frames, models);
	}

	public static void submit(Scene scene, Vec3 camera, PoseStack pose, SubmitNodeCollector output) {
		Model.Simple[] models = scene.models();
		for (NullFrame frame : scene.frames()) {
			// Frames whose figure was evicted or retired since prepare are skipped.
			if (!frame.visible()) continue;
			pose.pushPose();
			pose.translate(frame.position().x - camera.x, frame.position().y - camera.y, frame.position().z - camera.z);
			// First pass draws the full-bright eyes, second the lit body.
			for (int pass = 0; pass < 2; ++pass) {
				for (int index = 0; index < models.length; ++index) {
					pose.pushPose();
					pose.mulPose(frame.parts()[index]);
					output.submitModel(models[index], Unit.INSTANCE, pose,
							pass == 0 ? NullRenderTypes.EYES : NullRenderTypes.BODY,
							pass == 0 ? LightTexture.FULL_BRIGHT : frame.light(),
							OverlayTexture.NO_OVERLAY,
							pass == 0 ? frame.eyeColor() : frame.bodyColor(),
							null, 0);
					pose.popPose();
				}
			}
			pose.popPose();
		}
	}
}

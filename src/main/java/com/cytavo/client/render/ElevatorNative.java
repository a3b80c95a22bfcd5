/*
 * Feeds elevator frames to the vanilla renderer: bounds enlarges a frame's box so it also covers
 * its text labels, and submit queues every mesh draw and then every label. Draws and labels share
 * one increasing order counter, so every label is ordered after all meshes. Both methods position
 * labels with the same labelWidth pose and text offset (0, 3), which keeps the box in step with
 * where submit draws the text.
 */
package com.cytavo.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Submits elevator frames into the vanilla renderer. */
public final class ElevatorNative {
	private ElevatorNative() {}

	public static AABB bounds(ElevatorFrame frame, Font font) {
		var result = frame.bounds();
		var point = new Vector3f();
		for (var label : frame.labels()) {
			var prepared = font.prepareText(label.text().getVisualOrderText(), 0f, 3f, -1, false, false, 0);
			var rectangle = prepared.bounds();
			// A label whose prepared text has no bounds adds nothing to the box.
			if (rectangle == null) continue;
			var pose = ElevatorPoses.labelWidth(new Matrix4f(label.pose()), font.width(label.text()));
			var bounds = new AABB.Builder();
			// The low bit of i chooses left or right and the next bit chooses top or bottom, so
			// i=3 maps the right-bottom corner; all four corners go through the label pose.
			for (int i = 0; i < 4; i++)
				bounds.include(pose.transformPosition(point.set(
						(i & 1) == 0 ? rectangle.left() : rectangle.right(),
						(i & 2) == 0 ? rectangle.top() : rectangle.bottom(),
						0f)));
			result = result.minmax(bounds.build());
		}
		return result;
	}

	public static void submit(ElevatorFrame frame, PoseStack pose, SubmitNodeCollector collector, Font font,
			int light) {
		int order = 0;
		for (var draw : frame.draws()) {
			pose.pushPose();
			pose.mulPose(draw.pose());
			// Unlit parts use full brightness.
			int drawLight = draw.key().unlit() ? LightTexture.FULL_BRIGHT : light;
			var group = ElevatorMeshes.group(draw.key());
			collector.order(order++).submitCustomGeometry(
					pose,
					ElevatorMeshes.nativeType(draw.key()),
					(matrix, buffer) -> group.emit(matrix, buffer, drawLight, draw.color(), true));
			pose.popPose();
		}
		for (var label : frame.labels()) {
			pose.pushPose();
			pose.mulPose(ElevatorPoses.labelWidth(new Matrix4f(label.pose()), font.width(label.text())));
			collector.order(order++).submitText(
					pose, 0f, 3f, label.text().getVisualOrderText(),
					false, Font.DisplayMode.NORMAL, light, -1, 0, 0);
			pose.popPose();
		}
	}
}

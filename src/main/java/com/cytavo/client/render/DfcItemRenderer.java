/*
 * Builds one fixed list of mesh parts for its kind when constructed, each with an index, pose,
 * colour and glass flag. That list is then used three ways: submit draws each part as custom
 * geometry, getExtents reports the posed bounding-box corners, and createVisual hands the whole
 * renderer to a DfcItemVisual. Glass parts get the glass render type; all others use one-sided
 * cutout.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.WorldRenderPipeline;
import com.hbm.client.render.flywheel.ItemVisuals;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.client.render.flywheel.DfcItemVisual;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.api.visual.ItemStackVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * A DFC component drawn as an item: the mesh parts for its kind with fixed poses, submitted as custom
 * geometry or handed to a Flywheel item visual.
 */
public final class DfcItemRenderer implements SpecialModelRenderer<Void>, ItemVisuals.Factory<Void> {
	public final DfcModelParts.Kind kind;
	public final HFRWavefrontObject mesh;
	public final List<Part> parts;

	/**
	 * The parts are always Core and five Frames. REINFORCED adds a Fan, STABILIZER a transparent
	 * Glass, and PULSER a black Neon. Every kind except emitter, creative and exchanger gets four
	 * Arms turned in quarter steps about Z.
	 */
	DfcItemRenderer(DfcModelParts.Kind kind) {
		this.kind = kind;
		this.mesh = Meshes.load(kind.mesh);
		List<Part> built = new ArrayList<>();
		add(built, "Core", new Matrix4f(), 0xffff_ffff, false);
		if (kind == DfcModelParts.Kind.REINFORCED) add(built, "Fan", new Matrix4f(), 0xffff_ffff, false);
		if (kind == DfcModelParts.Kind.STABILIZER) add(built, "Glass", new Matrix4f(), 0xffff_ffff, true);
		if (kind == DfcModelParts.Kind.PULSER) add(built, "Neon", new Matrix4f(), 0xff000000, false);
		if (kind != DfcModelParts.Kind.EMITTER && kind != DfcModelParts.Kind.CREATIVE && kind != DfcModelParts.Kind.EXCHANGER) {
			for (int i = 0; i < 4; i++) {
				add(built, "Arm", new Matrix4f().rotateZ((float) Math.toRadians(90 * i)), 0xffff_ffff, false);
				if (kind == DfcModelParts.Kind.PULSER) {
					// Each laser is one quarter turn ahead of its arm. For i = 3 that is 360°, so
					// the four lasers share the arms' four orientations.
					add(built, "ArmLaser", new Matrix4f().rotateZ((float) Math.toRadians(90 * (i + 1))), 0xffff_ffff, false);
				}
			}
		}
		// One pose is turned step by step and copied at each add. Tracing it gives these frames:
		// unturned, +90° and −90° about Y, then +90° and −90° about X. No frame is turned 180°
		// about Y.
		Matrix4f pose = new Matrix4f();
		add(built, "Frame", new Matrix4f(pose), 0xffff_ffff, false);
		pose.rotateY((float) Math.PI / 2);
		add(built, "Frame", new Matrix4f(pose), 0xffff_ffff, false);
		pose.rotateY(-(float) Math.PI);
		add(built, "Frame", new Matrix4f(pose), 0xffff_ffff, false);
		pose.rotateY((float) Math.PI / 2).rotateX((float) Math.PI / 2);
		add(built, "Frame", new Matrix4f(pose), 0xffff_ffff, false);
		pose.rotateX(-(float) Math.PI);
		add(built, "Frame", new Matrix4f(pose), 0xffff_ffff, false);
		this.parts = List.copyOf(built);
	}

	private void add(List<Part> into, String name, Matrix4f pose, int color, boolean transparent) {
		// The name is resolved to an index once here, so submit and getExtents work only with
		// indices.
		into.add(new Part(mesh.partId(name), pose, color, transparent));
	}

	@Override
	public @Nullable Void extractArgument(ItemStack stack) {
		return null;
	}

	@Override
	public void submit(@Nullable Void unused, PoseStack pose, SubmitNodeCollector collector,
	                   int lightCoord, int overlayCoord, boolean hasFoil, int outlineColor) {
		for (Part part : parts) {
			pose.pushPose();
			// The push and pop keep each part's pose from adding onto the next part's pose.
			pose.mulPose(part.pose());
			collector.submitCustomGeometry(pose,
				part.glass() ? DfcRenderTypes.glass(kind.textureFile()) : WorldRenderPipeline.oneSidedCutout(kind.textureFile()),
				(poseStack, consumer) -> mesh.renderPart(poseStack, consumer, lightCoord, part.color(), part.index()));
			pose.popPose();
		}
	}

	public void getExtents(Consumer<Vector3fc> output) {
		// Eight corners per part, since the rotated parts are not axis aligned.
		for (Part part : parts) {
			// Bounds are read as the minimum x, y, z at 0–2 and the maximum at 3–5. Corner bits 0,
			// 1 and 2 choose max for x, y and z. For example, corner 5 (binary 101) is (max x, min
			// y, max z).
			float[] bounds = mesh.groups[part.index()].bounds();
			for (int corner = 0; corner < 8; corner++) {
				Vector3f point = new Vector3f(
					bounds[(corner & 1) == 0 ? 0 : 3],
					bounds[(corner & 2) == 0 ? 1 : 4],
					bounds[(corner & 4) == 0 ? 2 : 5]);
				// Each corner gets its own new vector, because transformPosition changes the point
				// in place and the vector is then handed to the consumer.
				part.pose().transformPosition(point);
				output.accept(point);
			}
		}
	}

	@Override
	public ItemStackVisual createVisual(VisualizationContext context, @Nullable Void unused,
	                                    ItemStack stack, ItemDisplayContext display, @Nullable ItemOwner owner) {
		// The visual receives this renderer, so it draws from the same mesh and part list.
		return new DfcItemVisual(context, this);
	}

	/**
	 * The index points into the mesh groups, the pose is in model space, the colour is ARGB, and
	 * glass chooses the render type in submit.
	 */
	public record Part(int index, Matrix4f pose, int color, boolean glass) {
	}
}

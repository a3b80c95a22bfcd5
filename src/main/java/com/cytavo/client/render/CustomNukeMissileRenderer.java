/*
 * Draws the custom nuke missile itself only when Flywheel is not visualizing the level.
 * extractRenderState records whether the level supports visualization and builds a rotation from
 * the interpolated view yaw and pitch. When the missile is not retained, submit takes the mesh and
 * its group ids from a reload cache, applies that rotation and submits the groups with a cutout
 * render type and the entity's light. The superclass submit runs in both cases, so the base entity
 * rendering is never skipped.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.blocks.bomb.CustomNukeMissileContent;
import com.cytavo.entity.missile.CustomNukeMissileEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Native renderer of the custom nuke missile: its OBJ, all groups but the launch cylinder, turned
 * to the missile's heading as the Flywheel visual of MissileClientRegistration turns it.
 */
public final class CustomNukeMissileRenderer extends EntityRenderer<CustomNukeMissileEntity, CustomNukeMissileRenderer.State> {
	/// The groups drawn: every group of the mesh except "Cylinder".
	private record Body(HFRWavefrontObject mesh, int[] ids) {}

	/**
	 * Built once per mesh id and rebuilt after a renderer reload. The group names are copied into
	 * a new list before Cylinder is removed, so the list the mesh returned is left untouched.
	 */
	private static final RendererReloadCache<Identifier, Body> BODY = new RendererReloadCache<>(id -> {
		HFRWavefrontObject mesh = Meshes.load(id);
		List<String> drawn = new ArrayList<>(mesh.getGroupNames());
		// If the mesh has no Cylinder group, remove does nothing and every group is drawn.
		drawn.remove("Cylinder");
		return new Body(mesh, mesh.partIds(drawn));
	});

	public CustomNukeMissileRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	/// A flying missile is drawn even when its small box leaves the view.
	@Override
	protected boolean affectedByCulling(CustomNukeMissileEntity missile) {
		return false;
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(CustomNukeMissileEntity missile, State state, float partialTick) {
		super.extractRenderState(missile, state, partialTick);
		// When this is true, the Flywheel visual draws the missile, and submit skips the native
		// mesh so it is not drawn twice.
		state.retained = VisualizationManager.supportsVisualization(missile.level());
		// Yaw is offset by -90 degrees and turned before pitch, as in the Flywheel pose.
		state.pose.identity()
				.rotateY((missile.viewYaw(partialTick) - 90) * Mth.DEG_TO_RAD)
				.rotateZ(missile.viewPitch(partialTick) * Mth.DEG_TO_RAD);
	}

	@Override
	public void submit(State state, PoseStack poses, SubmitNodeCollector collector, CameraRenderState camera) {
		if (!state.retained) {
			Body body = BODY.get(CustomNukeMissileContent.MESH);
			// The lambda captures the light and the cached body as locals, not the render state.
			int light = state.lightCoords;
			// Pushing and popping keeps the missile rotation from reaching the superclass submit
			// below.
			poses.pushPose();
			poses.mulPose(state.pose);
			collector.submitCustomGeometry(poses, RenderTypes.entityCutout(CustomNukeMissileContent.TEXTURE), (pose, buffer) -> {
				for (int id : body.ids()) body.mesh().renderPart(pose, buffer, light, -1, id);
			});
			poses.popPose();
		}
		super.submit(state, poses, collector, camera);
	}

	public static final class State extends EntityRenderState {
		/**
		 * Set each frame from VisualizationManager; true means the native draw is skipped.
		 */
		boolean retained;
		/**
		 * Holds only the heading rotation; this renderer adds no translation.
		 */
		final Matrix4f pose = new Matrix4f();
	}
}

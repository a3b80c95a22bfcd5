/*
 * Renders the torex as a vanilla entity. extractRenderState captures a CytavoTorexFrame and submit
 * turns it into geometry. In the fallback path, submit uses rising order numbers: an additive then
 * a smoke billboard per cloudlet in the frame's far-to-near order, then all flares in one batch,
 * then the flash while it is active. Billboards are built from the camera's right and up vectors
 * so they face the viewer.
 */
package com.cytavo.client.render;

import com.hbm.client.render.TorexFlash;
import com.hbm.client.render.TorexRenderTypes;
import com.hbm.render.util.Vertices;
import com.cytavo.entity.effect.CytavoTorexEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Vector3f;

/**
 * LCE mushroom cloud renderer. Draws the cloudlets, flares and flash as custom
 * geometry only when the level has no Flywheel visualization.
 */
public final class CytavoTorexRenderer extends EntityRenderer<CytavoTorexEntity, CytavoTorexRenderer.State> {
	public CytavoTorexRenderer(EntityRendererProvider.Context ctx) {
		super(ctx);
		// No shadow is drawn under the cloud.
		this.shadowRadius = 0;
	}

	@Override
	protected boolean affectedByCulling(CytavoTorexEntity entity) {
		// Culling is turned off, so the cloud is still drawn when the entity's own position is off
		// screen.
		return false;
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(CytavoTorexEntity entity,State state,float partialTicks) {
		super.extractRenderState(entity,state,partialTicks);
		// The frame is extracted even when retained is true, though submit does not use it then.
		state.retained = VisualizationManager.supportsVisualization(entity.level());
		state.frame = CytavoTorexFrame.extract(entity,partialTicks);
	}

	@Override
	public void submit(State state,PoseStack poseStack,SubmitNodeCollector collector,CameraRenderState camera) {
		if (state.retained) {
			super.submit(state,poseStack,collector,camera);
			return;
		}
		CytavoTorexFrame frame = state.frame;
		// Rotating fixed axes by the camera orientation gives the view's side and up directions in
		// world space.
		Vector3f right = camera.orientation.transform(new Vector3f(-1,0,0));
		Vector3f up = camera.orientation.transform(new Vector3f(0,1,0));
		// Rising order numbers keep the submission sequence, so later cloudlets, flares and the
		// flash blend over earlier ones.
		int order = 0;
		for (int i = 0; i < frame.x().length; i++) {
			// The lambdas need a final copy of the loop index.
			final int at = i;
			collector.order(order++).submitCustomGeometry(poseStack,CytavoTorexRenderTypes.CLOUD_ADDITIVE,
					(pose,buffer) -> billboard(buffer,pose,frame.x()[at],frame.y()[at],frame.z()[at],frame.size()[at],
							right,up,frame.additive()[at],frame.additiveLight()[at]));
			collector.order(order++).submitCustomGeometry(poseStack,CytavoTorexRenderTypes.CLOUD_SMOKE,
					(pose,buffer) -> billboard(buffer,pose,frame.x()[at],frame.y()[at],frame.z()[at],frame.size()[at],
							right,up,frame.smoke()[at],frame.smokeLight()[at]));
		}
		collector.order(order++).submitCustomGeometry(poseStack,CytavoTorexRenderTypes.FLARES,(pose,buffer) -> {
			for (int i = 0; i < frame.flareX().length; i++)
				billboard(buffer,pose,frame.flareX()[i],frame.flareY()[i],frame.flareZ()[i],frame.flareSize(),
						right,up,frame.flareColor(),frame.flareLight());
		});
		if (frame.flash())
			collector.order(order).submitCustomGeometry(poseStack,TorexRenderTypes.FLASH,(pose,buffer) -> flash(buffer,pose,frame));
		super.submit(state,poseStack,collector,camera);
	}

	/**
	 * Emits a quad centred at (x,y,z) that spans size along both right and up, so it is 2*size
	 * across. U runs from 1 on the -right side to 0 on the +right side, and V is 0 on the up side.
	 */
	private static void billboard(VertexConsumer consumer,PoseStack.Pose pose,float x,float y,float z,float size,
								  Vector3f right,Vector3f up,int color,int light) {
		float rx = right.x * size, ry = right.y * size, rz = right.z * size;
		float ux = up.x * size, uy = up.y * size, uz = up.z * size;
		Vertices.emit(consumer,pose,x-rx-ux,y-ry-uy,z-rz-uz,color,1,1,light,0,1,0);
		Vertices.emit(consumer,pose,x-rx+ux,y-ry+uy,z-rz+uz,color,1,0,light,0,1,0);
		Vertices.emit(consumer,pose,x+rx+ux,y+ry+uy,z+rz+uz,color,0,0,light,0,1,0);
		Vertices.emit(consumer,pose,x+rx-ux,y+ry-uy,z+rz-uz,color,0,1,light,0,1,0);
	}

	/**
	 * Draws 300 cones from TorexFlash.CORNERS, reading nine floats per cone as three xyz corners.
	 * Each corner is scaled by flashSize and raised by flashY.
	 */
	private static void flash(VertexConsumer consumer,PoseStack.Pose pose,CytavoTorexFrame frame) {
		float[] corners = TorexFlash.CORNERS;
		for (int cone = 0; cone < 300; cone++) {
			for (int edge = 0; edge < 3; edge++) {
				// For each edge a to b, with edge 2 wrapping to corner 0, the centre vertex
				// carries the fading flash colour. Corner b is emitted twice so each edge gives
				// four vertices, a degenerate quad covering the triangle centre-a-b.
				int a = cone * 9 + edge * 3;
				int b = cone * 9 + ((edge + 1) % 3) * 3;
				Vertices.emit(consumer,pose,0,frame.flashY(),0,frame.flashColor());
				Vertices.emit(consumer,pose,corners[a] * frame.flashSize(),corners[a+1] * frame.flashSize() + frame.flashY(),
						corners[a+2] * frame.flashSize(),0xFFFFFF);
				for (int repeat = 0; repeat < 2; repeat++)
					Vertices.emit(consumer,pose,corners[b] * frame.flashSize(),corners[b+1] * frame.flashSize() + frame.flashY(),
							corners[b+2] * frame.flashSize(),0xFFFFFF);
			}
		}
	}

	/**
	 * Carries per-frame data from extractRenderState to submit. retained records whether the level
	 * supports Flywheel visualization.
	 */
	public static final class State extends EntityRenderState {
		CytavoTorexFrame frame;
		boolean retained;
	}
}

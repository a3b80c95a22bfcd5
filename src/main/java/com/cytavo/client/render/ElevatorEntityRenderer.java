/*
 * Draws an elevator entity from an ElevatorFrame produced by a capture function passed in at
 * construction, whose signature matches ElevatorFrames.cabin and weight. The same function is
 * called twice: once to size the culling box and once during extraction for drawing.
 */
package com.cytavo.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.BiFunction;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public final class ElevatorEntityRenderer<T extends Entity> extends EntityRenderer<T,ElevatorEntityRenderer.State> {
	private final BiFunction<T,Float,ElevatorFrame> capture;

	public ElevatorEntityRenderer(EntityRendererProvider.Context context,BiFunction<T,Float,ElevatorFrame> capture) {
		super(context);
		this.capture = capture;
	}

	@Override
	public State createRenderState() { return new State(); }

	protected AABB getBoundingBoxForCulling(T entity, float a) {
		// A fresh frame is captured here; its bounds are in entity-local space, and moving them by
		// the interpolated position places the culling box in the world.
		return ElevatorNative.bounds(capture.apply(entity,a),getFont()).move(entity.getPosition(a));
	}

	@Override
	public void extractRenderState(T entity, State state, float a) {
		super.extractRenderState(entity, state, a);
		state.frame = capture.apply(entity,a);
	}

	@Override
	public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
		ElevatorNative.submit(state.frame,pose,collector,getFont(),state.lightCoords);
	}

	public static final class State extends EntityRenderState {
		ElevatorFrame frame;
	}
}

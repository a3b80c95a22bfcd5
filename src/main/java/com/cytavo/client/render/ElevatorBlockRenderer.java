/*
 * Draws elevator buffer and floor block entities by capturing an ElevatorFrame and passing it to
 * ElevatorNative. A frame is captured only when the state's forceNative flag is set or the level
 * does not support Flywheel visualization. Otherwise the frame is null and submit draws nothing
 * for that block. capture picks the frame builder by block-entity type.
 */
package com.cytavo.client.render;

import com.hbm.client.render.HybridBlockEntityRenderState;
import com.cytavo.blockentity.machine.elevator.ElevatorBufferBlockEntity;
import com.cytavo.blockentity.machine.elevator.ElevatorFloorBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class ElevatorBlockRenderer<T extends BlockEntity> implements BlockEntityRenderer<T,ElevatorBlockRenderer.State> {
	private final Font font;

	public ElevatorBlockRenderer(Font font) {
		this.font = font;
	}

	@Override
	public State createRenderState() { return new State(); }

	/**
	 * Returning true keeps the block entity drawn when its own block is out of view; the buffer
	 * geometry is stretched toward the cabin's position and can extend past the block.
	 */
	public boolean shouldRenderOffScreen() { return true; }

	/**
	 * Drawn up to 256 blocks away.
	 */
	public int getViewDistance() { return 256; }

	/**
	 * A buffer frame depends on the partial tick because it follows the moving cabin; a floor
	 * frame does not take it. Any other block-entity type throws.
	 */
	public static ElevatorFrame capture(BlockEntity entity,float a) {
		if (entity instanceof ElevatorBufferBlockEntity buffer)
			return ElevatorFrames.buffer(buffer,a);
		if (entity instanceof ElevatorFloorBlockEntity floor)
			return ElevatorFrames.floor(floor);
		throw new IllegalArgumentException("Unknown elevator block entity "+entity.getType());
	}

	@Override
	public void extractRenderState(T entity, State state, float a, Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
		BlockEntityRenderer.super.extractRenderState(entity, state, a, cameraPosition, breakProgress);
		// A null frame is the signal for submit to skip drawing.
		state.frame = state.forceNative || !VisualizationManager.supportsVisualization(entity.getLevel()) ? capture(entity,a) : null;
	}

	@Override
	public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
		if (state.frame != null)
			ElevatorNative.submit(state.frame,pose,collector,font,state.lightCoords);
	}

	public static final class State extends HybridBlockEntityRenderState {
		@Nullable ElevatorFrame frame;
	}
}

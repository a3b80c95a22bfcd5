/*
 * Renders an elevator block entity through ElevatorInstances, with its size and light area
 * following a captured ElevatorFrame. Capturing is handed to the client thread, and each Flywheel
 * callback reads whatever frame arrived last. Because of that, a frame can lag one or more frames
 * behind its request. The retired flag stops captures that are still queued after the visual is
 * deleted.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.client.render.flywheel.LightBounds;
import com.cytavo.client.render.ElevatorBlockRenderer;
import com.cytavo.client.render.ElevatorFrame;
import com.cytavo.client.render.ElevatorInstances;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.ShaderLightVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.visual.AbstractDynamicExtentBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.CulledDynamicVisual;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public final class ElevatorBlockVisual<T extends BlockEntity> extends AbstractDynamicExtentBlockEntityVisual<T> implements ShaderLightVisual, CulledDynamicVisual {
	private final ElevatorInstances parts;
	private final Matrix4f world = new Matrix4f();
	/**
	 * Volatile because the client-thread task writes it while the Flywheel callbacks read it. It
	 * stays null until the first capture finishes.
	 */
	private volatile @Nullable ElevatorFrame captured;
	private @Nullable AABB lastLight;
	/**
	 * Volatile so a capture task that is already queued sees the deletion and skips its work.
	 */
	private volatile boolean retired;

	public ElevatorBlockVisual(VisualizationContext context,T tile,float partial) {
		super(context,tile,partial);
		parts = new ElevatorInstances(instancerProvider());
		request(partial);
	}

	/** Captures the frame on the client thread; the result is picked up on a later frame. */
	private void request(float partial) {
		Minecraft.getInstance().execute(() -> {
			if (!retired)
				captured = ElevatorBlockRenderer.capture(blockEntity,partial);
		});
	}

	@Override
	public void beforeFrame() {
		// The partial tick is fixed at 1 here, while frame() asks again with the real partial
		// tick.
		request(1);
		ElevatorFrame frame = captured;
		if (frame != null) {
			// Bounds and light sections are updated only once a frame exists. Before that the box
			// stays at the single block from getRenderBoundingBox.
			refreshVisibleBounds();
			// Pads the frame's world-space box by 1 block, and passes lastLight so LightBounds can
			// compare against the area from the previous call.
			lastLight = LightBounds.sections(lightSections,frame.bounds().move(pos).inflate(1.0),lastLight);
		}
	}

	@Override
	public void frame(DynamicVisual.Context context) {
		request(context.partialTick());
		ElevatorFrame frame = captured;
		if (frame != null)
			parts.write(frame,world.translation(visualPos.getX(),visualPos.getY(),visualPos.getZ()),0);
	}

	@Override
	protected AABB getRenderBoundingBox() {
		ElevatorFrame frame = captured;
		return frame == null ? new AABB(pos) : frame.bounds().move(pos);
	}

	@Override
	public void collectCrumblingInstances(Consumer<Instance> output) {
		parts.collect(output);
	}

	@Override
	protected void _delete() {
		// Set before the instances are deleted, so a capture task that runs afterwards finds
		// retired true and stores nothing.
		retired = true;
		parts.delete();
	}
}

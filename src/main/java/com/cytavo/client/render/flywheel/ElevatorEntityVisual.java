/*
 * Renders an elevator entity through ElevatorInstances, with frames taken synchronously from a
 * capture function supplied at construction. Each write captures a frame at the given partial
 * tick, places the instances at the interpolated entity position, and records the resulting world
 * bounds. Those bounds drive both the light sections and the visibility test.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.client.render.flywheel.HbmDynamicEntityVisual;
import com.hbm.client.render.flywheel.LightBounds;
import com.cytavo.client.render.ElevatorFrame;
import com.cytavo.client.render.ElevatorInstances;

import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.SectionTrackedVisual;
import dev.engine_room.flywheel.api.visual.ShaderLightVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import java.util.function.BiFunction;

import net.minecraft.core.Vec3i;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

public final class ElevatorEntityVisual<T extends Entity> extends HbmDynamicEntityVisual<T> implements ShaderLightVisual {
	/**
	 * Called with the entity and a partial tick, returning the frame to draw. It runs on every
	 * write and on every visibility test.
	 */
	private final BiFunction<T,Float,ElevatorFrame> capture;
	private final ElevatorInstances parts;
	private final Matrix4f world = new Matrix4f();
	private final Vector3f position = new Vector3f();
	/**
	 * Null until Flywheel supplies a collector, and LightBounds.sections receives it as it stands.
	 */
	private SectionTrackedVisual.@Nullable SectionCollector sections;
	private @Nullable AABB lastLight;
	/**
	 * The world bounds from the most recent write, which isVisible also checks so that moving from
	 * the old box to a new one doesn't cull the entity for a frame.
	 */
	private @Nullable AABB bounds;

	public ElevatorEntityVisual(VisualizationContext context,T entity,float partial,BiFunction<T,Float,ElevatorFrame> capture) {
		super(context,entity,partial);
		this.capture = capture;
		parts = new ElevatorInstances(instancerProvider());
		write(partial);
	}

	@Override
	public void setSectionCollector(SectionTrackedVisual.SectionCollector collector) {
		sections = collector;
		// Clearing lastLight makes the next LightBounds call rebuild the sections from nothing for
		// the new collector, rather than comparing against the old area.
		lastLight = null;
		write(1);
	}

	/** Visible if either the current bounds or the last written bounds intersect the frustum. */
	@Override
	public boolean isVisible(FrustumIntersection frustum) {
		// The entity is hidden while it is the first-person camera entity.
		if (isFirstPersonCameraEntity())
			return false;
		ElevatorFrame frame = capture.apply(entity,1f);
		getVisualPosition(1,position);
		Vec3i origin = renderOrigin();
		// Captures a fresh frame at partial tick 1 only to measure it, then shifts the bounds by
		// the render origin into world space.
		AABB current = parts.bounds(frame,world.translation(position)).move(origin.getX(),origin.getY(),origin.getZ());
		return visible(frustum,current,origin) || bounds != null && visible(frustum,bounds,origin);
	}

	private static boolean visible(FrustumIntersection frustum,AABB box,Vec3i origin) {
		// Subtracts the render origin so the box is in the same camera-relative space that the
		// frustum tests against.
		return frustum.testAab((float)(box.minX-origin.getX()),(float)(box.minY-origin.getY()),(float)(box.minZ-origin.getZ()),
			(float)(box.maxX-origin.getX()),(float)(box.maxY-origin.getY()),(float)(box.maxZ-origin.getZ()));
	}

	@Override
	protected void frame(DynamicVisual.Context context) {
		write(context.partialTick());
	}

	private void write(float partial) {
		ElevatorFrame frame = capture.apply(entity,partial);
		getVisualPosition(partial,position);
		parts.write(frame,world.translation(position),0);
		Vec3i origin = renderOrigin();
		// The same world matrix just used for writing gives the bounds, which are kept for
		// isVisible and the light update.
		bounds = parts.bounds(frame,world).move(origin.getX(),origin.getY(),origin.getZ());
		lastLight = LightBounds.sections(sections,bounds.inflate(1.0),lastLight);
	}

	@Override
	protected void _delete() {
		parts.delete();
	}
}

/*
 * Spins a wind turbine's blade model as a single transformed instance. Each frame the block entity
 * supplies the angle, and the transform is written only when that angle differs from the last one
 * written. Before each frame, the light sections are updated to cover the render bounds, which the
 * block entity decides.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.client.render.flywheel.LightBounds;
import com.hbm.client.render.flywheel.MeshPart;
import com.cytavo.blockentity.machine.WindTurbineBlockEntity;
import com.cytavo.client.render.WindTurbineMeshes;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.ShaderLightVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;
import dev.engine_room.flywheel.lib.visual.AbstractBoundedBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.CulledDynamicVisual;

import java.util.function.Consumer;

import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public final class WindTurbineVisual extends AbstractBoundedBlockEntityVisual<WindTurbineBlockEntity> implements ShaderLightVisual,CulledDynamicVisual {
	/**
	 * The blade mesh is one group of the shared OBJ model with a lit cutout material, kept in the
	 * cache until it is reset.
	 */
	private static final RendererReloadCache<Identifier, MeshPart> BLADE = new RendererReloadCache<>((id) -> {
		WindTurbineMeshes.Parts parts = WindTurbineMeshes.parts();
		return MeshPart.obj(parts.model().groups[parts.blades()],true,MeshPart.litCutout(WindTurbineMeshes.TEXTURE));
	});

	private final TransformedInstance blades;
	private final Matrix4f local = new Matrix4f();
	private final Matrix4f world = new Matrix4f();
	/**
	 * Under Float.compare, NaN differs from every real angle, so the first real angle is always
	 * written.
	 */
	private float previous = Float.NaN;
	private @Nullable AABB lastLightBounds;

	public WindTurbineVisual(VisualizationContext context,WindTurbineBlockEntity blockEntity,float partialTick) {
		super(context,blockEntity,partialTick);
		this.blades = instancerProvider().instancer(InstanceTypes.TRANSFORMED,BLADE.get(WindTurbineMeshes.MODEL).model()).createInstance();
		writeFrame(partialTick);
	}
	private void writeFrame(float partialTick) {
		float angle = WindTurbineMeshes.angle(blockEntity,partialTick);
		// Float.compare treats two NaNs as equal and 0.0 and -0.0 as different, unlike ==.
		if (Float.compare(angle,previous) == 0) return;
		previous = angle;
		WindTurbineMeshes.pose(local,angle);
		// translation resets world before the local pose is applied.
		world.translation(visualPos.getX(),visualPos.getY(),visualPos.getZ()).mul(local);
		blades.setTransform(world).light(0).setChanged();
	}
	@Override
	public void frame(DynamicVisual.Context context) {
		writeFrame(context.partialTick());
	}
	@Override
	public void beforeFrame() {
		// The light area follows the render bounds grown by one block; the returned bounds are
		// kept and passed back on the next call.
		lastLightBounds = LightBounds.sections(lightSections,getRenderBoundingBox().inflate(1),lastLightBounds);
	}
	@Override
	protected AABB getRenderBoundingBox() {
		// The bounds come from the block entity, so they can differ between turbines.
		return WindTurbineMeshes.bounds(blockEntity);
	}
	@Override
	public void collectCrumblingInstances(Consumer<Instance> collector) {
		collector.accept(blades);
	}
	@Override
	protected void _delete() {
		blades.delete();
	}
}

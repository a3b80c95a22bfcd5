/*
 * Animates a coolant heat exchanger's two fans as Flywheel instances, both posed from a base
 * matrix chosen by the block's facing. Each frame interpolates the spin and rewrites the fans only
 * when the angle has changed, turning the second fan the opposite way.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.client.render.flywheel.LightBounds;
import com.cytavo.blockentity.machine.CoolantHeatexBlockEntity;
import com.cytavo.client.render.CoolantHeatexMeshes;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.ShaderLightVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.visual.AbstractBoundedBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.CulledDynamicVisual;

import java.util.function.Consumer;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

public final class CoolantHeatexVisual extends AbstractBoundedBlockEntityVisual<CoolantHeatexBlockEntity> implements ShaderLightVisual, CulledDynamicVisual {
	private final TransformedInstance fan1;
	private final TransformedInstance fan2;
	private final Matrix4f base;
	private final Matrix4f local = new Matrix4f();
	private final Matrix4f world = new Matrix4f();
	private final AABB bodyBounds;
	/**
	 * NaN equals no float, so the first writeFrame() always writes.
	 */
	private float lastRotation = Float.NaN;

	public CoolantHeatexVisual(VisualizationContext context, CoolantHeatexBlockEntity entity, float partialTick) {
		super(context, entity, partialTick);
		CoolantHeatexMeshes.Parts parts = CoolantHeatexMeshes.parts();
		fan1 = instancerProvider().instancer(InstanceTypes.TRANSFORMED, parts.fan1Model()).createInstance();
		fan2 = instancerProvider().instancer(InstanceTypes.TRANSFORMED, parts.fan2Model()).createInstance();
		base = CoolantHeatexMeshes.base((Direction)blockState.getValue(MultiblockCoreBlock.FACING));
		bodyBounds = LightBounds.of(parts.mesh(), "Condenser", base, pos);
		writeFrame(partialTick);
	}

	@Override
	public void frame(DynamicVisual.Context context) { writeFrame(context.partialTick()); }

	public void writeFrame(float partialTick) {
		// For example, lastSpin 10, spin 20 and partialTick 0.25 give 12.5.
		float rotation = Mth.lerp(partialTick, blockEntity.lastSpin, blockEntity.spin);
		if (rotation == lastRotation) return;
		// local.set(base) copies base first, so base keeps its value whatever fan() does to the
		// matrix it is given.
		write(fan1, CoolantHeatexMeshes.fan(local.set(base), rotation));
		write(fan2, CoolantHeatexMeshes.fan(local.set(base), -rotation));
		lastRotation = rotation;
	}

	private void write(TransformedInstance instance, Matrix4f pose) {
		instance.setTransform(world.translation(visualPos.getX(), visualPos.getY(), visualPos.getZ()).mul(pose))
				.light(0)
				.setChanged();
	}

	@Override
	protected AABB getRenderBoundingBox() {
		// Union of the condenser's light bounds and a 7 by 3 by 7 box centred on the core in x and
		// z (x-3 to x+4, y to y+3), widened by one block on every side.
		return bodyBounds.minmax(new AABB(pos.getX() - 3, pos.getY(), pos.getZ() - 3, pos.getX() + 4, pos.getY() + 3, pos.getZ() + 4).inflate(1));
	}

	@Override
	public void collectCrumblingInstances(Consumer<Instance> consumer) {
		consumer.accept(fan1);
		consumer.accept(fan2);
	}

	@Override
	protected void _delete() {
		fan1.delete();
		fan2.delete();
	}
}

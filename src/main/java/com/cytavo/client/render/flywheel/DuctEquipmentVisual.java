/*
 * Renders a duct gauge or valve as a tinted pipe instance plus an optional moving part. The pipe's
 * tint comes each frame from the fluid at the block. The shared pose matrix is first set to the
 * block's local orientation for the pipe, then turned about Z for the moving part. Both instances
 * are freed together in _delete and both take the crumbling overlay.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.api.fluidmk2.FluidPipeTintData;
import com.hbm.blocks.network.FluidPipeBlock;
import com.cytavo.blockentity.network.DuctGaugeBlockEntity;
import com.cytavo.blockentity.network.DuctValveBlockEntity;
import com.cytavo.client.render.DuctEquipmentMeshes;
import com.cytavo.client.render.DuctEquipmentPoses;
import com.cytavo.client.render.DuctEquipmentRenderer;
import com.cytavo.client.render.SourceFloatTintInstance;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.ShaderLightVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.visual.AbstractBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.CulledDynamicVisual;

import java.util.function.Consumer;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.joml.Matrix4f;

public final class DuctEquipmentVisual<T extends BlockEntity> extends AbstractBlockEntityVisual<T> implements ShaderLightVisual, CulledDynamicVisual {
	private final SourceFloatTintInstance pipe;
	private final TransformedInstance moving;
	private final Matrix4f pose = new Matrix4f();

	public DuctEquipmentVisual(VisualizationContext context,T entity,float partial) {
		super(context,entity,partial);
		DuctEquipmentMeshes.Parts parts = DuctEquipmentMeshes.parts(DuctEquipmentRenderer.kind(entity));
		pipe = instancerProvider().instancer(SourceFloatTintInstance.TYPE,parts.pipeModel()).createInstance();
		// A negative moving index in the mesh parts means this kind has no moving piece, which
		// leaves the field null. Every later use checks for that.
		moving = parts.moving() < 0 ? null : (TransformedInstance)(Object)instancerProvider().instancer(InstanceTypes.TRANSFORMED,parts.movingModel()).createInstance();
		write(partial);
	}

	@Override
	public void frame(DynamicVisual.Context context) {
		write(context.partialTick());
	}

	private void write(float partial) {
		// Sets the pose to the block position and then hands it to DuctEquipmentPoses.local to add
		// the orientation from the block state.
		DuctEquipmentPoses.local(pose.translation(visualPos.getX(),visualPos.getY(),visualPos.getZ()),blockEntity.getBlockState());
		int color = FluidPipeTintData.colorFor(FluidPipeBlock.pipeFluidAt(blockEntity.getLevel(),pos));
		// Splits the packed RGB colour into bytes, for example 0x3366cc into 0x33, 0x66 and 0xcc,
		// and passes each through channel(). Alpha is fixed at 1 and light at 0.
		pipe.setTransform(pose).color(DuctEquipmentPoses.channel(color>>>16&0xff),DuctEquipmentPoses.channel(color>>>8&0xff),DuctEquipmentPoses.channel(color&0xff),1).light(0).setChanged();
		if (moving != null) {
			// Any block entity that has a moving part and isn't a gauge is cast to
			// DuctValveBlockEntity. A valve's angle is interpolated from its frame and the partial
			// tick.
			float angle = blockEntity instanceof DuctGaugeBlockEntity gauge ? gauge.angle()
				: DuctValveBlockEntity.angle(((DuctValveBlockEntity)blockEntity).frame(),partial);
			// Rotates the same matrix the pipe was just given, so this must come after the pipe
			// write. The moving part then turns about Z in the block's local frame.
			pose.rotateZ((float)Math.toRadians(angle));
			moving.setTransform(pose).light(0).setChanged();
		}
	}

	@Override
	public void collectCrumblingInstances(Consumer<Instance> output) {
		output.accept(pipe);
		if (moving != null)
			output.accept(moving);
	}

	@Override
	protected void _delete() {
		pipe.delete();
		if (moving != null)
			moving.delete();
	}
}

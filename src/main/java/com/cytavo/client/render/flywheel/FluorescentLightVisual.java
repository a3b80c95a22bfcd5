/*
 * Renders a fluorescent light's base as one tinted instance that is posed once in the constructor
 * and never updated afterwards. The pose comes from the block's FACING direction, the tint is a
 * fixed grey of 0.35 per channel, and the render box is the block padded by 1.
 */
package com.cytavo.client.render.flywheel;

import com.cytavo.blockentity.FluorescentLightBlockEntity;
import com.cytavo.blocks.generic.FluorescentLightBlock;
import com.cytavo.client.render.FluorescentLightMeshes;
import com.cytavo.client.render.SourceFloatTintInstance;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.ShaderLightVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.visual.AbstractBoundedBlockEntityVisual;

import java.util.function.Consumer;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

public final class FluorescentLightVisual extends AbstractBoundedBlockEntityVisual<FluorescentLightBlockEntity> implements ShaderLightVisual {
	/**
	 * Runs after the super constructor and before the constructor body, so instancerProvider() is
	 * already available.
	 */
	private final SourceFloatTintInstance base = instancerProvider().instancer(
		SourceFloatTintInstance.TYPE,FluorescentLightMeshes.parts().baseModel()).createInstance();

	public FluorescentLightVisual(VisualizationContext context,FluorescentLightBlockEntity entity,float partial) {
		super(context,entity,partial);
		Direction facing = blockState.getValue(FluorescentLightBlock.FACING);
		Matrix4f pose = new Matrix4f().translation(visualPos.getX(),visualPos.getY(),visualPos.getZ())
			.mul(FluorescentLightMeshes.pose(facing));
		// This is the only time the transform and colour are set, so a later change of FACING does
		// not move the instance.
		base.setTransform(pose).color(0.35f,0.35f,0.35f,1).setChanged();
	}

	@Override
	protected AABB getRenderBoundingBox() {
		// Pads the block by 1 on every side, giving a 3×3×3 box that covers any part of the mesh
		// reaching past its own block.
		return new AABB(pos).inflate(1);
	}

	@Override
	protected void _delete() {
		base.delete();
	}

	@Override
	public void collectCrumblingInstances(Consumer<Instance> consumer) {
		consumer.accept(base);
	}
}

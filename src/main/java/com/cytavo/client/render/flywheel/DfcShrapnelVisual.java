/*
 * Renders an AbsorberShrapnelEntity as one transformed instance whose model is chosen once, from
 * the entity's kind, at construction. The constructor and every frame move it to the interpolated
 * entity position, apply the renderer's pose and refresh its packed light.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.client.render.flywheel.HbmDynamicEntityVisual;
import com.cytavo.client.render.DfcShrapnelMeshes;
import com.cytavo.client.render.DfcShrapnelRenderer;
import com.cytavo.entity.effect.AbsorberShrapnelEntity;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class DfcShrapnelVisual extends HbmDynamicEntityVisual<AbsorberShrapnelEntity> {
	private final TransformedInstance part;
	private final Vector3f position = new Vector3f();
	private final Matrix4f pose = new Matrix4f();

	public DfcShrapnelVisual(VisualizationContext context,AbsorberShrapnelEntity entity,float partial) {
		super(context,entity,partial);
		// The model lookup by entity.kind() happens only here, so a kind that changes later does
		// not swap the mesh.
		part = instancerProvider().instancer(InstanceTypes.TRANSFORMED,(Model)DfcShrapnelMeshes.MODELS.get(entity.kind())).createInstance();
		updatePose(partial);
	}

	@Override
	protected void frame(DynamicVisual.Context context) {
		updatePose(context.partialTick());
	}

	private void updatePose(float partial) {
		getVisualPosition(partial,position);
		// The translation is applied first and the renderer's pose is multiplied after it, so the
		// pose's rotation and scale act about the entity's position.
		pose.translation(position).mul(DfcShrapnelRenderer.pose(entity,partial));
		// Light is recomputed each frame at the same partial tick as the position, so it follows
		// the moving entity.
		part.setTransform(pose).light(computePackedLight(partial)).setChanged();
	}

	@Override
	protected void _delete() {
		part.delete();
	}
}

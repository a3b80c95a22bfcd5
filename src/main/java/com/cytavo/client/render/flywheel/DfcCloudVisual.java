/*
 * Renders an entity as a variable set of colour-tinted instances, one per draw in a
 * DfcCloudSnapshot that is extracted again on every frame. Instances live in slots that are reused
 * by index. A slot gets a new instance when the list grows and is replaced when its model changes,
 * and leftover slots are hidden instead of deleted. All draws share the entity's interpolated
 * position and differ only in uniform scale, model and colour.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.client.render.flywheel.HbmDynamicEntityVisual;
import com.cytavo.client.DfcCloudSnapshot;
import com.cytavo.client.render.DfcCloudMeshes;
import com.cytavo.client.render.DfcFloatColorInstance;
import com.cytavo.entity.effect.FolkvangrCloud;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class DfcCloudVisual<T extends Entity> extends HbmDynamicEntityVisual<T> {
	public DfcCloudVisual(VisualizationContext context, T entity, float partialTick) {
		super(context, entity, partialTick);
		this.updateParts(partialTick);
	}
	private record Draw(Model model, DfcFloatColorInstance instance) {
	}
	private final List<Draw> draws = new ArrayList<>();
	private final Vector3f position = new Vector3f();
	private final Matrix4f pose = new Matrix4f();
	@Override
	public boolean isVisible(FrustumIntersection frustum) {
		// The entity must be a FolkvangrCloud for this cast; the cull sphere radius is four times
		// the cloud radius, so a radius of 10 culls against a sphere of 40.
		return this.sphereVisible(frustum, 0.0f, ((FolkvangrCloud)this.entity).dfc$radius() * 4);
	}
	@Override
	protected void frame(DynamicVisual.Context context) {
		this.updateParts(context.partialTick());
	}
	private void updateParts(float partialTick) {
		DfcCloudSnapshot snapshot = DfcCloudSnapshot.extract(this.entity, partialTick);
		this.getVisualPosition(partialTick, this.position);
		int index = 0;
		for (DfcCloudSnapshot.Draw draw : snapshot.draws()) {
			Model model = DfcCloudMeshes.MODELS.get(draw.material());
			Draw instance;
			if (index == this.draws.size()) {
				instance = new Draw(model, (DfcFloatColorInstance)this.instancerProvider().instancer(DfcFloatColorInstance.TYPE, model).createInstance());
				this.draws.add(instance);
			} else {
				instance = this.draws.get(index);
				// This compares object identity: a slot keeps its instance only while the cache
				// returns the very same Model object for its material.
				if (instance.model() != model) {
					instance.instance().delete();
					instance = new Draw(model, (DfcFloatColorInstance)this.instancerProvider().instancer(DfcFloatColorInstance.TYPE, model).createInstance());
					this.draws.set(index, instance);
				}
			}
			// translation() resets the reused matrix before the uniform scale, so no earlier
			// draw's pose carries over.
			this.pose.translation(this.position).scale(draw.scale());
			instance.instance().setVisible(true);
			instance.instance().updatePose(this.pose, draw.r(), draw.g(), draw.b(), draw.a());
			++index;
		}
		// Surplus slots stay allocated and are only hidden so a later frame with more draws can
		// reuse them; they are deleted only in _delete.
		for (int i = index; i < this.draws.size(); ++i) this.draws.get(i).instance().setVisible(false);
	}
	@Override
	protected void _delete() {
		for (Draw draw : this.draws) draw.instance().delete();
		this.draws.clear();
	}
}

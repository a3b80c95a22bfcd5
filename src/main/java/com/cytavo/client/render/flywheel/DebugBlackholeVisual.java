/*
 * Draws a block entity as six full-bright tinted instances: three lenses, an inner disk, an outer
 * disk and a beams instance, all built from models in DebugBlackholeMeshes.parts(). The
 * constructor fixes each instance's colour and light. update then rebuilds every transform from
 * the visual position and the poses supplied by DebugBlackholeMeshes, and it runs once at
 * construction and again on every frame.
 */
package com.cytavo.client.render.flywheel;

import com.cytavo.blockentity.DebugBlackholeBlockEntity;
import com.cytavo.client.render.DebugBlackholeMeshes;
import com.cytavo.client.render.SourceFloatTintInstance;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.visual.AbstractBoundedBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.CulledDynamicVisual;

import java.util.function.Consumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

public final class DebugBlackholeVisual extends AbstractBoundedBlockEntityVisual<DebugBlackholeBlockEntity> implements CulledDynamicVisual {
	public DebugBlackholeVisual(VisualizationContext context, DebugBlackholeBlockEntity blockEntity, float partialTick) {
		super(context, blockEntity, partialTick);
		DebugBlackholeMeshes.Parts parts = DebugBlackholeMeshes.parts();
		for (int i = 0; i < 3; ++i) {
			// Colour and light are set only here; update changes transforms and nothing else.
			lenses[i] = instancerProvider().instancer(SourceFloatTintInstance.TYPE, parts.lensModel()).createInstance()
					.color(1.0f, 0.35f, 0.127f, 1.0f)
					.light(LightTexture.FULL_BRIGHT);
		}
		inner = instancerProvider().instancer(SourceFloatTintInstance.TYPE, parts.innerModel()).createInstance()
				.color(0.75f, 0.75f, 0.75f, 1.0f)
				.light(LightTexture.FULL_BRIGHT);
		outer = instancerProvider().instancer(SourceFloatTintInstance.TYPE, parts.outerModel()).createInstance()
				.color(0.75f, 0.75f, 0.75f, 1.0f)
				.light(LightTexture.FULL_BRIGHT);
		// The beams get no colour call, so they keep whatever tint the instance type starts with.
		beams = instancerProvider().instancer(SourceFloatTintInstance.TYPE, parts.beamModel()).createInstance()
				.light(LightTexture.FULL_BRIGHT);
		update();
	}

	private final SourceFloatTintInstance[] lenses = new SourceFloatTintInstance[3];
	private final SourceFloatTintInstance inner;
	private final SourceFloatTintInstance outer;
	private final SourceFloatTintInstance beams;

	/**
	 * A fresh matrix on each call is needed because mul and translate change it in place, and a
	 * shared one would stack one part's pose onto the next.
	 */
	private Matrix4f pose() {
		return new Matrix4f().translation(this.visualPos.getX(), this.visualPos.getY(), this.visualPos.getZ());
	}
	private void update() {
		// Each lens index 0..2 gets its own pose from lensPose(i).
		for (int i = 0; i < 3; ++i) this.lenses[i].setTransform(this.pose().mul(DebugBlackholeMeshes.lensPose(i))).setChanged();
		this.inner.setTransform(this.pose().mul(DebugBlackholeMeshes.diskPose(false))).setChanged();
		this.outer.setTransform(this.pose().mul(DebugBlackholeMeshes.diskPose(true))).setChanged();
		// The beams are not given a mesh pose, only a shift to the block centre.
		this.beams.setTransform(this.pose().translate(0.5f, 0.5f, 0.5f)).setChanged();
	}
	@Override
	public void frame(DynamicVisual.Context context) {
		this.update();
	}
	@Override
	protected AABB getRenderBoundingBox() {
		// The 1×1×1 block box grows by 12 on each side, giving a 25-block-wide cube for culling.
		return new AABB(this.pos).inflate(12.0);
	}
	@Override
	public void collectCrumblingInstances(Consumer<Instance> consumer) {
	}
	@Override
	protected void _delete() {
		for (SourceFloatTintInstance lens : this.lenses) lens.delete();
		this.inner.delete();
		this.outer.delete();
		this.beams.delete();
	}
}

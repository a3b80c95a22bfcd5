/*
 * Draws seven sphere instances for a block entity's core while its colour field is non-negative,
 * and hides them otherwise. The constructor creates all spheres hidden and then writes the first
 * frame. Each frame, writeFrame compares the rotation step, colour and core scale with cached
 * values and rewrites transforms only when one of them changes. The shown flag makes visibility
 * calls happen only on transitions between active and inactive.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.util.GameTime;
import com.cytavo.blockentity.machine.ams.AMSBaseBlockEntity;
import com.cytavo.blockentity.machine.ams.AMSPhysics;
import com.cytavo.client.render.AMSBaseRenderer;
import com.cytavo.client.render.AMSMeshes;
import com.cytavo.client.render.AMSPoses;
import com.cytavo.client.render.SourceFloatTintInstance;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.visual.AbstractBoundedBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.CulledDynamicVisual;

import java.util.function.Consumer;

import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

public final class AMSBaseVisual extends AbstractBoundedBlockEntityVisual<AMSBaseBlockEntity> implements CulledDynamicVisual {
	/**
	 * Sphere i is paired with local[i], which AMSPoses.sphereFrames fills with that sphere's pose
	 * relative to the block.
	 */
	private final SourceFloatTintInstance[] spheres = new SourceFloatTintInstance[7];
	private final Matrix4f heading = new Matrix4f();
	private final Matrix4f world = new Matrix4f();
	private final Matrix4f[] local = new Matrix4f[7];
	private boolean shown;
	/**
	 * These sentinels only need to differ on first use; shown being false already forces the first
	 * active frame to write. NaN also never equals itself under ==.
	 */
	private int rotation = Integer.MIN_VALUE;
	private int lastColor = -1;
	private float lastScale = Float.NaN;

	public AMSBaseVisual(VisualizationContext context, AMSBaseBlockEntity base, float partial) {
		super(context, base, partial);
		for (int index = 0; index < 7; ++index) {
			local[index] = new Matrix4f();
			spheres[index] = (SourceFloatTintInstance)instancerProvider().instancer(SourceFloatTintInstance.TYPE, AMSMeshes.sphere(index)).createInstance();
			spheres[index].setVisible(false);
		}
		writeFrame();
	}

	private void writeFrame() {
		// Any negative colour means inactive, so no transform work is done.
		boolean active = blockEntity.color > -1;
		if (!active) {
			if (shown) {
				for (SourceFloatTintInstance instance : spheres) instance.setVisible(false);
				shown = false;
			}
			return;
		}
		long millis = GameTime.now();
		int nextRotation = AMSPoses.rotation(millis);
		int color = blockEntity.color;
		// Core scale is derived from the fill levels of tanks 2 and 3.
		float scale = (float)AMSPhysics.coreScale(blockEntity.tanks[2].getFill(), blockEntity.tanks[3].getFill());
		// Skip the rewrite when nothing that affects the poses or tint has changed since the last
		// write.
		if (shown && rotation == nextRotation && lastColor == color && lastScale == scale) return;
		rotation = nextRotation;
		lastColor = color;
		lastScale = scale;
		AMSPoses.sphereFrames(heading, local, millis, scale);
		for (int index = 0; index < 7; ++index) {
			// Sphere 0 keeps a fixed tint regardless of colour. The others unpack RGB from colour,
			// so 0xFF8000 gives red 1.0, green 128/255 ≈ 0.502 and blue 0.
			float red = index == 0 ? 0.125490196078431F : ((color >> 16) & 255) / 255F;
			float green = index == 0 ? 0.125490196078431F : ((color >> 8) & 255) / 255F;
			float blue = index == 0 ? 0.250980392156863F : (color & 255) / 255F;
			// world is a scratch matrix: translation resets it to the visual position before the
			// sphere's local pose is multiplied in.
			spheres[index].setTransform(world.translation(visualPos.getX(), visualPos.getY(), visualPos.getZ()).mul(local[index])).color(red, green, blue, 1).light(0).setChanged();
		}
		// Spheres are shown only after valid transforms have been written, so they never appear
		// with stale poses.
		if (!shown) {
			for (SourceFloatTintInstance instance : spheres) instance.setVisible(true);
			shown = true;
		}
	}

	@Override
	public void frame(DynamicVisual.Context context) {
		writeFrame();
	}

	@Override
	protected AABB getRenderBoundingBox() {
		return AMSBaseRenderer.bounds(blockEntity);
	}

	@Override
	public void collectCrumblingInstances(Consumer<Instance> collector) {
	}

	@Override
	protected void _delete() {
		for (SourceFloatTintInstance instance : spheres) instance.delete();
	}
}

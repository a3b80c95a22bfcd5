/*
 * Renders twelve funnel instances posed from an interpolated control angle, plus preview cell
 * instances shown only while the core is not assembled. writeFrame rewrites funnel transforms when
 * the angle changes. It rebuilds the previews when the chamberRadii array reference changes, and
 * toggles preview visibility when assembled changes. beforeFrame keeps the visible bounds and the
 * lit sections around the core current.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.client.render.flywheel.LightBounds;
import com.cytavo.blockentity.machine.apr.APRCoreBlockEntity;
import com.cytavo.blockentity.machine.apr.APRFunnelPoses;
import com.cytavo.client.render.APRMeshes;
import com.cytavo.client.render.SourceFloatTintInstance;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.instance.Instancer;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.ShaderLightVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.visual.AbstractDynamicExtentBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.CulledDynamicVisual;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public final class APRVisual extends AbstractDynamicExtentBlockEntityVisual<APRCoreBlockEntity> implements ShaderLightVisual, CulledDynamicVisual {
	private final TransformedInstance[] funnels = new TransformedInstance[12];
	/**
	 * Starts empty so the first rebuild's delete loop does nothing. Each rebuild replaces the
	 * whole array.
	 */
	private SourceFloatTintInstance[] preview = new SourceFloatTintInstance[0];
	private final Matrix4f[] local = new Matrix4f[12];
	private final Matrix4f heading = new Matrix4f();
	private final Matrix4f world = new Matrix4f();
	/**
	 * Holds the last array reference seen. The comparison is by identity, so only a new array
	 * triggers a rebuild, not edits made in place.
	 */
	private int[] radii;
	private boolean assembled;
	/**
	 * NaN makes the first Float.compare differ from any real angle, so funnels are always written
	 * in the constructor.
	 */
	private float angle = Float.NaN;
	private @Nullable AABB lastLightBounds;

	public APRVisual(VisualizationContext context, APRCoreBlockEntity core, float partial) {
		super(context, core, partial);
		for (int index = 0; index < funnels.length; ++index) {
			local[index] = new Matrix4f();
			funnels[index] = (TransformedInstance)(Object)instancerProvider().instancer(InstanceTypes.TRANSFORMED, APRMeshes.funnel().model()).createInstance();
		}
		writeFrame(partial);
	}

	private void writeFrame(float partial) {
		float next = APRFunnelPoses.angle(blockEntity.previousControl(), blockEntity.control(), partial);
		// Float.compare is used instead of ==, so a NaN angle compares equal to the cached NaN.
		if (Float.compare(angle, next) != 0) {
			angle = next;
			APRFunnelPoses.write(heading, local, blockEntity.previousControl(), blockEntity.control(), partial);
			for (int index = 0; index < funnels.length; ++index)
				funnels[index].setTransform(world.translation(visualPos.getX(), visualPos.getY(), visualPos.getZ()).mul(local[index])).light(0).setChanged();
		}

		// Rebuild the preview instances whenever the chamber layout array changes
		if (radii != blockEntity.chamberRadii()) {
			radii = blockEntity.chamberRadii();
			for (SourceFloatTintInstance instance : preview) instance.delete();
			// One group per preview role; each entry is a packed BlockPos offset from the core's
			// visual position.
			long[][] cells = APRMeshes.previewCells(blockEntity);
			int count = 0;
			// The total cell count sizes the new array, so index fills it exactly in role order.
			for (long[] group : cells) count += group.length;
			preview = new SourceFloatTintInstance[count];
			int index = 0;
			for (int role = 0; role < cells.length; ++role) {
				// Empty roles are skipped, so no instancer is requested for a role mesh with no
				// cells.
				if (cells[role].length == 0) continue;
				Instancer<SourceFloatTintInstance> instancer = instancerProvider().instancer(SourceFloatTintInstance.TYPE, APRMeshes.preview(role));
				for (long packed : cells[role]) {
					BlockPos cell = BlockPos.of(packed);
					SourceFloatTintInstance instance = preview[index++] = instancer.createInstance();
					// Preview cells are drawn white at 0.75 alpha and translated by their offset
					// only.
					instance.setTransform(world.translation(visualPos.getX() + cell.getX(), visualPos.getY() + cell.getY(), visualPos.getZ() + cell.getZ())).color(1, 1, 1, 0.75F).light(0).setChanged();
					instance.setVisible(!blockEntity.assembled());
				}
			}
			// assembled is synced here, so the check below does not toggle the freshly set
			// visibility again.
			assembled = blockEntity.assembled();
			// Preview cells change the visual's extent, so the dynamic bounds must be recomputed.
			refreshVisibleBounds();
		}

		if (assembled != blockEntity.assembled()) {
			assembled = blockEntity.assembled();
			for (SourceFloatTintInstance instance : preview) instance.setVisible(!assembled);
		}
	}

	@Override
	public void frame(DynamicVisual.Context context) {
		writeFrame(context.partialTick());
	}

	@Override
	public void beforeFrame() {
		// beforeFrame sees a changed array before frame rebuilds the previews, so bounds are
		// refreshed ahead of the rebuild as well as after it.
		if (radii != blockEntity.chamberRadii()) refreshVisibleBounds();
		BlockPos position = blockEntity.getBlockPos();
		// Light covers a box from 3 blocks out to 4 blocks past the core horizontally, and from 1
		// below to 4 above it. The previous result is passed back in.
		lastLightBounds = LightBounds.sections(lightSections, new AABB(position.getX() - 3, position.getY() - 1, position.getZ() - 3, position.getX() + 4, position.getY() + 4, position.getZ() + 4), lastLightBounds);
	}

	@Override
	protected AABB getRenderBoundingBox() {
		return APRMeshes.bounds(blockEntity);
	}

	@Override
	public void collectCrumblingInstances(Consumer<Instance> collector) {
		// Only the funnels get the crumbling overlay; previews are excluded.
		for (TransformedInstance instance : funnels) collector.accept(instance);
	}

	@Override
	protected void _delete() {
		for (TransformedInstance instance : funnels) instance.delete();
		for (SourceFloatTintInstance instance : preview) instance.delete();
	}
}

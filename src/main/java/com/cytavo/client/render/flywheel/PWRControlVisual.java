/*
 * Draws a PWR control rod column as a stack of one-block rod segments that slide vertically with
 * the block entity's control position. capture() reads the stacked flag, height and position, and
 * recomputes the render extent when any of them changed. update() resizes the instance arrays to
 * the height and rewrites transforms only when that state or the visual position differs from what
 * was last written. beforeFrame runs capture and refreshes light sections; frame runs update.
 * Meshes and materials are built once for each variant flag (modern or classic) and cached.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.flywheel.LightBounds;
import com.hbm.client.render.flywheel.MeshPart;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.blockentity.machine.pwr.PWRControlBlockEntity;
import com.cytavo.blocks.machine.pwr.PWRColumnBlock;
import com.cytavo.client.PWRControlPoses;
import com.cytavo.client.render.PWRControlRenderer;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.ShaderLightVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;
import dev.engine_room.flywheel.lib.visual.AbstractDynamicExtentBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.CulledDynamicVisual;

import java.util.function.Consumer;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public final class PWRControlVisual extends AbstractDynamicExtentBlockEntityVisual<PWRControlBlockEntity> implements ShaderLightVisual, CulledDynamicVisual {
	private record Parts(MeshPart side, MeshPart end, MeshPart top, MeshPart bottom) {}

	/**
	 * Built lazily for each value of the modern flag; the side and top materials draw both faces.
	 */
	private static final RendererReloadCache<Boolean, Parts> PARTS = new RendererReloadCache<>(modern -> {
		Identifier meshId = modern ? PWRControlRenderer.MODERN_MESH : PWRControlRenderer.CLASSIC_MESH;
		HFRWavefrontObject mesh = Meshes.load(meshId);
		var side = SimpleMaterial.builderOf(MeshPart.litCutout(modern
						? PWRControlRenderer.MODERN_SIDE : PWRControlRenderer.CLASSIC_SIDE))
				.backfaceCulling(false).build();
		var top = SimpleMaterial.builderOf(MeshPart.litCutout(modern
						? PWRControlRenderer.MODERN_TOP : PWRControlRenderer.CLASSIC_TOP))
				.backfaceCulling(false).build();
		// Modern ends use the top material and classic ends use the side material; top and bottom
		// always use the top material.
		return new Parts(
				MeshPart.obj(mesh.groups[mesh.partId("RodsSide")], mesh.smoothing(), side),
				MeshPart.obj(mesh.groups[mesh.partId("RodsEnd")], mesh.smoothing(), modern ? top : side),
				MeshPart.obj(mesh.groups[mesh.partId("RodsEndTop")], mesh.smoothing(), top),
				MeshPart.obj(mesh.groups[mesh.partId("RodsEndBtm")], mesh.smoothing(), top));
	});

	private final Parts parts;
	/**
	 * Empty until the first active update; resize replaces both arrays whenever the height
	 * changes.
	 */
	private TransformedInstance[] sides = new TransformedInstance[0];
	private TransformedInstance[] ends = new TransformedInstance[0];
	/**
	 * top and bottom are created together on the first resize and kept after that, so bottom is
	 * non-null whenever top is.
	 */
	private @Nullable TransformedInstance top;
	private @Nullable TransformedInstance bottom;
	private final Matrix4f pose = new Matrix4f();

	// capture()'s desired state and what is currently on the instances.
	private boolean active;
	private boolean previousActive;
	private boolean extentActive;
	private final boolean modern;
	/**
	 * The extent fields hold the inputs the current extent was built from; -1 and NaN make the
	 * first capture differ and compute it.
	 */
	private int extentHeight = -1;
	private double extentPosition = Double.NaN;
	private int height = 1;
	/**
	 * The previous fields hold the inputs of the last written transforms; -1 and NaN force the
	 * first update to write.
	 */
	private int previousHeight = -1;
	private int previousX, previousY, previousZ;
	private double position;
	private double previousPosition = Double.NaN;
	// Nullable: null means the extent was never computed.
	private @Nullable AABB extent;
	// Light section bounds from the previous frame; null until the first frame.
	private @Nullable AABB lastLightBounds;

	public PWRControlVisual(VisualizationContext context, PWRControlBlockEntity entity, float partial) {
		super(context, entity, partial);
		// Assumes the block is a PWRColumnBlock.
		modern = ((PWRColumnBlock) entity.getBlockState().getBlock()).modern;
		parts = PARTS.get(modern);
		// Captures first so that update works from current block entity state.
		capture();
		update();
	}

	private TransformedInstance create(MeshPart part) {
		return instancerProvider().instancer(InstanceTypes.TRANSFORMED, part.model()).createInstance();
	}

	private void capture() {
		BlockState state = blockEntity.getBlockState();
		// Active only when not STACKED; an inactive column gets an extent of height 1 at position
		// 0, and its instances are hidden.
		active = !state.getValue(PWRColumnBlock.STACKED);
		height = blockEntity.height();
		position = blockEntity.pwrControlPosition();
		if (active != extentActive || height != extentHeight || position != extentPosition) {
			extent = PWRControlPoses.bounds(blockEntity.getBlockPos(), active ? height : 1,
					active ? position : 0D, modern);
			extentActive = active;
			extentHeight = height;
			extentPosition = position;
			refreshVisibleBounds();
		}
	}

	/**
	 * Frees every existing segment before reallocating; top and bottom are kept across resizes.
	 */
	private void resize(int count) {
		for (var instance : sides) instance.delete();
		for (var instance : ends) instance.delete();
		sides = new TransformedInstance[count];
		ends = new TransformedInstance[count];
		for (int i = 0; i < count; i++) {
			sides[i] = create(parts.side);
			ends[i] = create(parts.end);
		}
		if (top == null) {
			top = create(parts.top);
			bottom = create(parts.bottom);}
	}

	private void update() {
		int x = visualPos.getX();
		int y = visualPos.getY();
		int z = visualPos.getZ();
		// Skips all work when nothing changed since the last write.
		if (active == previousActive && height == previousHeight && position == previousPosition &&
				x == previousX && y == previousY && z == previousZ) return;
		// Resizes only while active, so an inactive column keeps its last arrays.
		if (active && sides.length != height) resize(height);
		if (active) {
			// Displacement is position times height; position 0.5 and height 4 raise the stack 2
			// blocks. Segments start at the block's x/z center.
			double displacement = position * height;
			pose.translation(x + 0.5F, y, z + 0.5F).translate(0F, (float) displacement, 0F);
			for (int i = 0; i < height; i++) {
				sides[i].setVisible(true);
				sides[i].setTransform(pose).light(0).setChanged();
				// Whether an end cap shows depends on the displacement and the segment index.
				ends[i].setVisible(PWRControlPoses.endVisible(displacement, i));
				ends[i].setTransform(pose).light(0).setChanged();
				// Top is posed with the first segment and bottom with the last; at height 1 they
				// share one pose.
				if (i == 0) {
					top.setVisible(true);
					top.setTransform(pose).light(0).setChanged();
				}
				if (i == height - 1) {
					bottom.setVisible(true);
					bottom.setTransform(pose).light(0).setChanged();
				}
				// Moves the next segment one block down.
				pose.translate(0F, -1F, 0F);
			}
		} else {
			for (var instance : sides) instance.setVisible(false);
			for (var instance : ends) instance.setVisible(false);
			if (top != null) {
				top.setVisible(false);
				bottom.setVisible(false);
			}
		}
		// Recorded only after the transforms are written, so later calls skip until something
		// changes.
		previousActive = active;
		previousHeight = height;
		previousPosition = position;
		previousX = x;
		previousY = y;
		previousZ = z;
	}

	@Override public void beforeFrame() {
		capture();
		// Uses the extent just captured.
		lastLightBounds = LightBounds.sections(lightSections, extent.inflate(1.0), lastLightBounds);
	}

	@Override public void frame(DynamicVisual.Context context) {
		update();
	}

	@Override protected AABB getRenderBoundingBox() {
		// Until capture has computed an extent, falls back to one segment at rest.
		return extent == null
				? PWRControlPoses.bounds(blockEntity.getBlockPos(), 1, 0D, modern) : extent;
	}
	/**
	 * Every segment, plus top and bottom when they exist, receives the block-breaking overlay.
	 */
	@Override public void collectCrumblingInstances(Consumer<Instance> collector) {
		for (var instance : sides) collector.accept(instance);
		for (var instance : ends) collector.accept(instance);
		if (top != null) {
			collector.accept(top);
			collector.accept(bottom);
		}
	}
	@Override protected void _delete() {
		for (var instance : sides) instance.delete();
		for (var instance : ends) instance.delete();
		if (top != null) {
			top.delete();
			bottom.delete();
		}
	}
}

/*
 * Renders a block entity's lever as one transformed instance cut from the lever group of a loaded
 * OBJ mesh. The mesh part is built lazily per mesh id and cached until renderers reload. Each
 * frame, the lever angle is recomputed and the transform is rewritten only when the angle changes.
 * beforeFrame keeps light sections covering the block with a one-block margin.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.flywheel.LightBounds;
import com.hbm.client.render.flywheel.MeshPart;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.blockentity.machine.BMPowerBoxBlockEntity;
import com.cytavo.blocks.machine.BMPowerBoxBlock;
import com.cytavo.client.render.BMPowerBoxPoses;
import com.cytavo.client.render.BMPowerBoxRenderer;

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

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public final class BMPowerBoxVisual extends AbstractBoundedBlockEntityVisual<BMPowerBoxBlockEntity> implements ShaderLightVisual, CulledDynamicVisual {
	/**
	 * Keyed by mesh id; the lever group is found through partId and wrapped with a lit cutout
	 * material using the renderer's texture.
	 */
	private static final RendererReloadCache<Identifier, MeshPart> PARTS = new RendererReloadCache<>(id -> {
		HFRWavefrontObject mesh = Meshes.load(id);
		return MeshPart.obj(mesh.groups[mesh.partId("lever")], mesh.smoothing(), MeshPart.litCutout(BMPowerBoxRenderer.TEXTURE));
	});
	private final TransformedInstance lever;
	private final Matrix4f local = new Matrix4f();
	private final Matrix4f world = new Matrix4f();
	/**
	 * NaN sentinel so the first update always writes a transform for any real angle.
	 */
	private float lastAngle = Float.NaN;
	private @Nullable AABB lastLightBounds;

	public BMPowerBoxVisual(VisualizationContext context, BMPowerBoxBlockEntity box, float partialTick) {
		super(context, box, partialTick);
		lever = (TransformedInstance)(Object)instancerProvider().instancer(InstanceTypes.TRANSFORMED, PARTS.get(BMPowerBoxRenderer.MESH).model()).createInstance();
		update();
	}

	private void update() {
		float angle = BMPowerBoxPoses.angle(blockEntity);
		// Exact comparison: any change in angle, however small, triggers a rewrite.
		if (Float.compare(angle, lastAngle) == 0) return;
		lastAngle = angle;
		// The local pose depends on both the block's facing and the lever angle.
		BMPowerBoxPoses.lever(local, (Direction) blockEntity.getBlockState().getValue(BMPowerBoxBlock.FACING), angle);
		// Translation resets world to the visual position before the local pose is multiplied in.
		world.translation(visualPos.getX(), visualPos.getY(), visualPos.getZ()).mul(local);
		lever.setVisible(true);
		lever.setTransform(world).light(0).setChanged();
	}

	@Override
	public void frame(DynamicVisual.Context context) {
		update();
	}

	@Override
	public void beforeFrame() {
		// Inflating the one-block box by 1 gives a 3×3×3 region of light around the box.
		lastLightBounds = LightBounds.sections(lightSections, getRenderBoundingBox().inflate(1), lastLightBounds);
	}

	@Override
	protected AABB getRenderBoundingBox() {
		// The bounds are just the block's own cube, so culling treats the lever as inside it.
		return new AABB(pos);
	}

	@Override
	public void collectCrumblingInstances(Consumer<Instance> collector) {
		// The lever is the only instance, so it alone receives the crumbling overlay.
		collector.accept(lever);
	}

	@Override
	protected void _delete() {
		lever.delete();
	}

}

/*
 * Renders a door block entity as two clipped, transformed leaf instances and one tinted lamp
 * instance, built from models cached per large/small door variant. The constructor builds a base
 * matrix that moves to the block centre and rotates to the block's facing. It also fixes a
 * world-space bounding box from the door type's render extent, then poses everything once. On each
 * frame, pose samples the door animation into a DoorFrame and writes each leaf's transform, slide
 * and clip plane, while the lamp is only recoloured when the block entity's phase changes.
 * beforeFrame keeps the shader-light sections in step with that bounding box.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.blockentity.door.DoorBlockEntity;
import com.hbm.client.render.DoorFrame;
import com.hbm.client.render.DoorState;
import com.hbm.client.render.flywheel.LightBounds;
import com.hbm.client.render.flywheel.MeshPart;
import com.hbm.render.loader.HFRWavefrontObject;
import com.hbm.util.Facing;
import com.cytavo.blockentity.CursedDoorBlockEntity;
import com.cytavo.client.render.CrimsonDoorMeshes;
import com.cytavo.client.render.CrimsonDoors;
import com.cytavo.client.render.CursedDoorRenderTypes;
import com.cytavo.client.render.SourceFloatTintInstance;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.material.CardinalLightingMode;
import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.api.material.WriteMask;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.ShaderLightVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.ClipTransformedInstance;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.material.CutoutShaders;
import dev.engine_room.flywheel.lib.material.LightShaders;
import dev.engine_room.flywheel.lib.material.Materials;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;
import dev.engine_room.flywheel.lib.visual.AbstractBoundedBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.CulledDynamicVisual;

import java.util.function.Consumer;

import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public final class CursedDoorVisual extends AbstractBoundedBlockEntityVisual<CursedDoorBlockEntity> implements ShaderLightVisual, CulledDynamicVisual {
	public CursedDoorVisual(VisualizationContext context, CursedDoorBlockEntity block, float partialTick) {
		super(context, block, partialTick);
		// Models cached per large/small door type (reloadable).
		Models models = MODELS.get(CrimsonDoors.of(block.getDoorType()).large);
		leaves = new ClipTransformedInstance[] {create(models.left()), create(models.right())};
		lamp = ((SourceFloatTintInstance)instancerProvider().instancer(SourceFloatTintInstance.TYPE, models.lamp()).createInstance());
		// translation then rotateY gives base = T·R, so the mesh turns about the block centre;
		// Facing.yaw yields degrees and 0.017453292 is π/180, so a yaw of 90 becomes about 1.5708
		// radians.
		base.translation(0.5f, 0f, 0.5f).rotateY(Facing.yaw(block.getFacing(), 90)*0.017453292f);
		// reach[0] and reach[1] are used as the vertical low and high offsets and reach[2] as the
		// horizontal half-width around the block centre.
		float[] reach = block.getDoorType().getRenderDefinition().getExtent();
		// Example: reach {0, 3, 2} at pos (10, 64, 10) gives x 8.5..12.5, y 64..67, z 8.5..12.5,
		// and the 0.5 inflate widens that to x 8..13, y 63.5..67.5.
		extent = new AABB(pos.getX() + 0.5-reach[2], pos.getY()+reach[0], pos.getZ() + 0.5-reach[2],
				pos.getX() + 0.5+reach[2], pos.getY()+reach[1], pos.getZ() + 0.5+reach[2]).inflate(0.5);
		// The lamp's transform is written only here, because pose() changes only its colour
		// afterwards.
		lamp.setTransform(pose.translation(visualPos.getX(), visualPos.getY(), visualPos.getZ()).mul(base)).light(0).setChanged();
		// Initial pose so the first drawn frame already matches the block entity; it also sets the
		// lamp colour, because lampState starts at Byte.MIN_VALUE.
		pose(partialTick);
	}
	private record Models(Model left, Model right, Model lamp) {}
	private ClipTransformedInstance create(Model model) {
		return (ClipTransformedInstance)instancerProvider().instancer(InstanceTypes.CLIP_TRANSFORMED, model).createInstance();
	}
	// Leaf and lamp models, cached per large/small variant and rebuilt on renderer reload.
	private static final RendererReloadCache<Boolean, Models> MODELS = new RendererReloadCache<>(large -> {
		HFRWavefrontObject mesh = CrimsonDoorMeshes.mesh(large);
		SimpleMaterial leaf = SimpleMaterial.builderOf(Materials.CUTOUT_CLIP_SLAB)
			.texture(CrimsonDoors.TEXTURE).mipmap(false).backfaceCulling(true)
			.light(LightShaders.SMOOTH).ambientOcclusion(false)
			.cardinalLightingMode(CardinalLightingMode.CHUNK)
			.transparency(Transparency.OPAQUE).writeMask(WriteMask.COLOR_DEPTH).build();
		// The lamp ignores world light so its tint shows at full brightness.
		SimpleMaterial lamp = SimpleMaterial.builder().texture(CrimsonDoorMeshes.SOLID).mipmap(false).backfaceCulling(true)
			.light(LightShaders.SMOOTH).useLight(false).useOverlay(false)
			.ambientOcclusion(false).cardinalLightingMode(CardinalLightingMode.OFF)
			.cutout(CutoutShaders.ONE_TENTH)
			.build();
		return new Models(
			MeshPart.obj(mesh.groups[mesh.partId("DoorLeft")], mesh.smoothing(), leaf).model(),
			MeshPart.obj(mesh.groups[mesh.partId("DoorRight")], mesh.smoothing(), leaf).model(),
			MeshPart.obj(mesh.groups[mesh.partId("Light")], mesh.smoothing(), lamp).model()
		);
	});
	/**
	 * Shared by the constructor and frame: DoorState interpolates the animation at partialTick and
	 * emits one DoorFrame part per leaf.
	 */
	private void pose(float partialTick) {
		door.sample((DoorBlockEntity)blockEntity, partialTick);
		DoorFrame frame = door.emit();
		// Leaf i takes frame part i, so the left leaf uses part 0 and the right leaf part 1,
		// matching the order in the constructor.
		for (int i = 0; i < leaves.length; i++) {
			DoorFrame.Part part = frame.get(i);
			// The shared pose matrix is reset by translation() on each use, so nothing builds up
			// across leaves or frames.
			leaves[i].setTransform(pose.translation(visualPos.getX(), visualPos.getY(), visualPos.getZ()).mul(base).mul(part.pose)).light(0);
			// The slide offset and clip plane come straight from the frame part and are written
			// with the transform before setChanged.
			leaves[i].setSlide(part.slide.x, part.slide.y, part.slide.z).setPlane(part.plane.x, part.plane.y, part.plane.z, part.plane.w).setChanged();
		}
		// Recolouring only on a phase change avoids re-uploading the lamp on every frame; the
		// Byte.MIN_VALUE start forces the first call through unless phase is also that value.
		if (lampState != blockEntity.phase) {
			lampState = blockEntity.phase;
			float[] color = CursedDoorRenderTypes.color(lampState);
			lamp.color(color[0], color[1], color[2], 1f).setChanged();
		}
	}
	private final DoorState door = new DoorState();
	private final ClipTransformedInstance[] leaves;
	private final SourceFloatTintInstance lamp;
	private final Matrix4f base = new Matrix4f();
	private final Matrix4f pose = new Matrix4f();
	private final AABB extent;
	private byte lampState = Byte.MIN_VALUE;
	/**
	 * Holds the previous result of LightBounds.sections, which is passed back in on the next call.
	 */
	private @Nullable AABB lastLightBounds;
	@Override
	public void beforeFrame() {
		lastLightBounds = LightBounds.sections(lightSections, getRenderBoundingBox(), lastLightBounds);
	}
	@Override
	public void frame(DynamicVisual.Context context) {
		pose(context.partialTick());
	}
	@Override
	protected AABB getRenderBoundingBox() {
		return extent;
	}
	@Override
	public void collectCrumblingInstances(Consumer<Instance> consumer) {
		// Only the two leaves take the block-breaking overlay; the lamp is left out.
		for (ClipTransformedInstance leaf : leaves) consumer.accept(leaf);
	}
	@Override
	protected void _delete() {
		for (ClipTransformedInstance leaf : leaves) leaf.delete();
		lamp.delete();
	}
}

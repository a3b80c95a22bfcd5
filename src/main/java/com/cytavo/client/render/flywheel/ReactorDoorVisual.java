/*
 * Draws the reactor door as two Flywheel instances, door and handle, whose models are cached per
 * skin texture. The constructor picks the skin from the block entity, fixes a base matrix at the
 * block centre turned to the door's facing, and computes a constant culling box from the render
 * definition's extent. Each frame, pose() has DoorState sample the block entity at partialTick and
 * emit a DoorFrame whose entry i supplies the draw pose for parts[i]. beforeFrame() registers
 * light sections over that same box.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.client.render.DoorFrame;
import com.hbm.client.render.DoorState;
import com.hbm.client.render.flywheel.LightBounds;
import com.hbm.client.render.flywheel.MeshPart;
import com.hbm.render.loader.HFRWavefrontObject;
import com.hbm.util.Facing;
import com.cytavo.blockentity.ReactorDoorBlockEntity;
import com.cytavo.client.render.ReactorDoor;
import com.cytavo.client.render.ReactorDoorMeshes;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.material.CardinalLightingMode;
import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.ShaderLightVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.material.CutoutShaders;
import dev.engine_room.flywheel.lib.material.LightShaders;
import dev.engine_room.flywheel.lib.material.Materials;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;
import dev.engine_room.flywheel.lib.visual.AbstractBoundedBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.CulledDynamicVisual;

import java.util.function.Consumer;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * Flywheel visual for the reactor door: door and handle instances, posed each frame from the sampled
 * door state.
 */
public final class ReactorDoorVisual extends AbstractBoundedBlockEntityVisual<ReactorDoorBlockEntity> implements ShaderLightVisual, CulledDynamicVisual {

	/** Door and handle models, built once per skin texture. */
	private static final RendererReloadCache<Identifier, Model[]> MODELS = new RendererReloadCache<>(texture -> {
		HFRWavefrontObject mesh = ReactorDoorMeshes.mesh();
		SimpleMaterial material = SimpleMaterial.builderOf(Materials.CUTOUT)
				.texture(texture)
				.mipmap(false)
				.backfaceCulling(true)
				.light(LightShaders.SMOOTH)
				.ambientOcclusion(false)
				.cardinalLightingMode(CardinalLightingMode.CHUNK)
				.transparency(Transparency.OPAQUE)
				.cutout(CutoutShaders.ONE_TENTH)
				.build();
		// Order matters: index 0 is the door and 1 the handle, and pose() reads frame.get(i) by
		// the same index.
		return new Model[]{
				MeshPart.obj(mesh.groups[mesh.partId("Door")], mesh.smoothing(), material).model(),
				MeshPart.obj(mesh.groups[mesh.partId("Handle")], mesh.smoothing(), material).model()
		};
	});

	private final DoorState door = new DoorState();
	private final TransformedInstance[] parts;
	private final Matrix4f base = new Matrix4f();
	private final Matrix4f pose = new Matrix4f();
	private final AABB extent;
	private @Nullable AABB lastLightBounds;

	public ReactorDoorVisual(VisualizationContext context, ReactorDoorBlockEntity blockEntity, float partialTick) {
		super(context, blockEntity, partialTick);
		// The skin index selects a texture, and that texture is the cache key, so doors with the
		// same skin share models.
		Model[] models = MODELS.get(ReactorDoor.KIND.getRenderDefinition().getSkin(blockEntity.getSkinIndex()));
		parts = new TransformedInstance[models.length];
		for (int i = 0; i < models.length; i++) {
			parts[i] = instancerProvider().instancer(InstanceTypes.TRANSFORMED, models[i]).createInstance();
		}
		// block centre, rotated to the door's facing
		base.translation(0.5F, 0.0F, 0.5F).rotateY(Facing.yaw(blockEntity.getFacing(), 90) * Mth.DEG_TO_RAD);

		// vertical range from reach[0] to reach[1], reach[2] out from the centre on both horizontal axes
		float[] reach = ReactorDoor.KIND.getRenderDefinition().getExtent();
		// For reach = {0, 2, 1} x runs pos.x - 0.5 to pos.x + 1.5 and y pos.y to pos.y + 2;
		// inflate(0.5) then gives pos.x - 1 to pos.x + 2 and pos.y - 0.5 to pos.y + 2.5.
		extent = new AABB(pos.getX() + 0.5 - reach[2], pos.getY() + reach[0], pos.getZ() + 0.5 - reach[2],
				pos.getX() + 0.5 + reach[2], pos.getY() + reach[1], pos.getZ() + 0.5 + reach[2]).inflate(0.5);
		pose(partialTick);
	}

	@Override
	public void beforeFrame() {
		// No extra inflate is applied here; extent was already widened by half a block when it was
		// built.
		lastLightBounds = LightBounds.sections(lightSections, getRenderBoundingBox(), lastLightBounds);
	}

	@Override
	public void frame(DynamicVisual.Context context) {
		pose(context.partialTick());
	}

	private void pose(float partialTick) {
		door.sample(blockEntity, partialTick);
		DoorFrame frame = door.emit();
		for (int i = 0; i < parts.length; i++) {
			// translation() resets the scratch matrix each time, so pose is visual position times
			// base times the part's draw pose with no carry-over from the previous part.
			parts[i].setTransform(pose.translation(visualPos.getX(), visualPos.getY(), visualPos.getZ())
					.mul(base).mul(frame.get(i).drawPose()))
					.light(0)
					.setChanged();
		}
	}

	@Override
	protected AABB getRenderBoundingBox() {
		return extent;
	}

	@Override
	public void collectCrumblingInstances(Consumer<Instance> consumer) {
		// Both door and handle take the crumbling overlay.
		for (TransformedInstance part : parts) {
			consumer.accept(part);
		}
	}

	@Override
	protected void _delete() {
		for (TransformedInstance part : parts) {
			part.delete();
		}
	}
}

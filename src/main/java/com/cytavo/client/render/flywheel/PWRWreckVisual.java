/*
 * Draws a wreck block entity as one tinted instance per mesh part. The part meshes are cached
 * across all visuals by mesh name, group index, sprite and repeating flag. update runs at
 * construction and every frame, but returns early unless block state, display or visual position
 * changed since it last completed. It clears instances when the state or the display's original
 * block changes, or when the wreck is not active. It then rebuilds them if empty, poses them by
 * position and facing, and tints them by scorch. beforeFrame keeps the light sections covering the
 * render box grown by one block. getRenderBoundingBox picks a precomputed box per facing.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.flywheel.LightBounds;
import com.hbm.client.render.flywheel.MeshPart;
import com.hbm.client.render.flywheel.PackedQuadMesh;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.blockentity.machine.pwr.PWRWreckBlockEntity;
import com.cytavo.blockentity.machine.pwr.PWRWreckGeometry;
import com.cytavo.blocks.machine.pwr.PWRWreckBlock;
import com.cytavo.client.PWRWreckColor;
import com.cytavo.client.render.PWRSpriteRepeats;
import com.cytavo.client.render.PWRWreckMeshes;
import com.cytavo.client.render.PWRWreckPose;
import com.cytavo.client.render.PWRWreckSkins;
import com.cytavo.client.render.SourceFloatTintInstance;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.ShaderLightVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.model.RetexturedMesh;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;
import dev.engine_room.flywheel.lib.visual.AbstractDynamicExtentBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.CulledDynamicVisual;

import java.util.function.Consumer;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/** Flywheel visual for PWR wreck blocks. */
public final class PWRWreckVisual extends AbstractDynamicExtentBlockEntityVisual<PWRWreckBlockEntity> implements ShaderLightVisual, CulledDynamicVisual {
	/**
	 * Cache key: record equality lets every visual with the same mesh, group, sprite and repeating
	 * flag share one MeshPart.
	 */
	private record PartKey(String mesh, int part, TextureAtlasSprite sprite, boolean repeating) {}

	/**
	 * The loader reads the named obj, flat-shades it and keeps only group part. A part index
	 * outside groups makes the array access throw.
	 */
	private static final RendererReloadCache<PartKey, MeshPart> PARTS = new RendererReloadCache<>(key -> {
		HFRWavefrontObject mesh = Meshes.flatShaded(Meshes.load(Identifier.parse("cytavo:models/cytavo/pwrwreck/" + ((PartKey)key).mesh() + ".obj")));
		// Atlas sprites are retextured onto the atlas; others use their own texture.
		boolean atlas = PWRWreckSkins.atlas(((PartKey)key).sprite(), ((PartKey)key).repeating());
		// Atlas sprites keep the atlas texture and have UVs remapped by RetexturedMesh. Other
		// sprites use their repeat texture when animated, or their own file when static.
		Identifier texture = atlas
			? key.sprite().atlasLocation()
			: key.sprite().isAnimated() ? PWRSpriteRepeats.request(key.sprite()).id() : PWRWreckSkins.file(key.sprite());
		PackedQuadMesh source = PackedQuadMesh.of(mesh.groups[((PartKey)key).part()], true);
		// The material is lit cutout with backface culling off, so both sides of every quad draw.
		return MeshPart.create(atlas ? new RetexturedMesh(source, key.sprite()) : source,
			SimpleMaterial.builderOf(MeshPart.litCutout(texture)).backfaceCulling(false).build());
	});
	private SourceFloatTintInstance[] instances = new SourceFloatTintInstance[0];
	private @Nullable BlockState previousState;
	private PWRWreckBlockEntity.@Nullable Display previousDisplay;
	/**
	 * With previousState and previousDisplay null, the first update can never take the early
	 * return. The MIN_VALUE start keeps the X test from matching too.
	 */
	private int previousX = Integer.MIN_VALUE, previousY, previousZ;
	private @Nullable AABB lastLightBounds;
	private final Matrix4f pose = new Matrix4f();

	public PWRWreckVisual(VisualizationContext context, PWRWreckBlockEntity block, float partial) {
		super(context, block, partial);
		update();
	}

	private void clear() {
		for (var instance : instances) instance.delete();
		instances = new SourceFloatTintInstance[0];
	}

	private void update() {
		BlockState state = blockEntity.getBlockState();
		PWRWreckBlockEntity.Display display = blockEntity.display();
		int x = visualPos.getX(), y = visualPos.getY(), z = visualPos.getZ();
		// State is compared by reference, display by equals, and position by coordinates.
		if (state == previousState && display.equals(previousDisplay) && x == previousX && y == previousY && z == previousZ) return;
		PWRWreckGeometry.Variant variant = ((PWRWreckBlock)state.getBlock()).variant(state);
		boolean active = display.original() != null && PWRWreckMeshes.runtime(variant, display);
		// Only a new state or a new original block forces new meshes. Other display changes, such
		// as scorch, keep the instances and just re-pose and re-tint them.
		boolean rebuild = state != previousState || previousDisplay == null || display.original() != previousDisplay.original();
		// An inactive wreck is left with no instances, but the previous values below are still
		// recorded, so an unchanged inactive wreck returns early on later frames.
		if (rebuild || !active) clear();
		if (active) {
			PWRWreckMeshes.Loaded meshes = PWRWreckMeshes.get(variant);
			PWRWreckSkins.Skin skins = PWRWreckSkins.get(display.original());
			boolean repeating = PWRWreckMeshes.repeating(variant);
			for (PWRWreckMeshes.Part part : meshes.parts()) {
				TextureAtlasSprite sprite = skins.material(part.face()).sprite();
				// This returns before the previous values are recorded, so the next frame retries
				// until every animated repeating sprite is ready.
				if (repeating && sprite.isAnimated() && !PWRSpriteRepeats.request(sprite).ready()) { clear(); return; }
			}
			// Instances are created only when empty, after a clear or on first use; otherwise the
			// existing ones are re-posed.
			if (instances.length == 0) {
				instances = new SourceFloatTintInstance[meshes.parts().size()];
				for (int i = 0; i < instances.length; i++) {
					PWRWreckMeshes.Part part = meshes.parts().get(i);
					MeshPart model = PARTS.get(new PartKey(variant.mesh(), part.id(), skins.material(part.face()).sprite(), repeating));
					instances[i] = instancerProvider().instancer(SourceFloatTintInstance.TYPE, model.model()).createInstance();
				}
			}
			// The pose is the visual position translation with PWRWreckPose applying the block's
			// facing on top.
			PWRWreckPose.apply(pose.translation(x, y, z), state.getValue(PWRWreckBlock.FACING));
			PWRWreckColor.Tint tint = PWRWreckColor.at(display.scorch());
			for (var instance : instances) {
				instance.setVisible(true);
				// Every part gets the same scorch tint at full alpha and a packed light of 0.
				instance.color(tint.red(), tint.green(), tint.blue(), 1f).setTransform(pose).light(0).setChanged();
			}
		}
		previousState = state;
		previousDisplay = display;
		previousX = x;
		previousY = y;
		previousZ = z;
		refreshVisibleBounds();
	}
	@Override public void beforeFrame() {
		// The one-block inflate widens the tracked light sections past the mesh bounds on every
		// side.
		lastLightBounds = LightBounds.sections(lightSections, PWRWreckVisual.this.getRenderBoundingBox().inflate(1), lastLightBounds);
	}
	@Override public void frame(DynamicVisual.Context context) { update(); }
	@Override protected AABB getRenderBoundingBox() {
		BlockState state = blockEntity.getBlockState();
		// The bounds array is indexed by facing ordinal and shifted to the block position. The
		// cast assumes the block is a PWRWreckBlock.
		return PWRWreckMeshes.get(((PWRWreckBlock)state.getBlock()).variant(state))
			.bounds()[state.getValue(PWRWreckBlock.FACING).ordinal()].move(blockEntity.getBlockPos());
	}
	/**
	 * Only current instances are offered, so nothing crumbles while instances are cleared.
	 */
	@Override public void collectCrumblingInstances(Consumer<Instance> consumer) { for (Instance instance : instances) consumer.accept(instance); }
	@Override protected void _delete() { clear(); }
}

/*
 * Renders the static shell of a reactor wreck block, textured after the original block state
 * stored in its block entity's display. For each position, `collectParts` reads the block entity
 * and skips positions that have no original or that `PWRWreckMeshes.runtime` reports for that
 * variant and display. Otherwise it fetches a part from a cache keyed by the wreck state and the
 * original state. `bakeCold` builds that part from the variant's mesh parts, one cutout group
 * each, using the original's skin for each part's face and rotating by the wreck's facing. The
 * baked model itself holds only a particle material taken from the carrier model.
 */
package com.cytavo.client.model;

import com.hbm.client.model.BlockModel;
import com.hbm.client.model.ObjUnbakedGeometry;
import com.hbm.client.model.SimpleBlockModel;
import com.cytavo.blockentity.machine.pwr.PWRWreckBlockEntity;
import com.cytavo.blockentity.machine.pwr.PWRWreckGeometry;
import com.cytavo.blocks.machine.pwr.PWRWreckBlock;
import com.cytavo.client.render.PWRWreckMeshes;
import com.cytavo.client.render.PWRWreckPose;
import com.cytavo.client.render.PWRWreckSkins;

import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.SimpleModelWrapper;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * The cold shell of a wreck, skinned after the original block recorded in
 * its block entity's display. Positions whose display is rendered at run
 * time by {@link PWRWreckMeshes} get no part here.
 */
public final class PWRWreckModel implements BlockStateModel {

	/**
	 * The wreck state supplies the variant and facing, and the original supplies the skins, so
	 * both are needed to tell baked shells apart.
	 */
	private record Key(BlockState wreck, BlockState original) {}

	/**
	 * Entries are built through `bakeCold` the first time each `Key` is looked up.
	 */
	private final RendererReloadCache<Key, BlockStateModelPart> cold =
			new RendererReloadCache<>(PWRWreckModel::bakeCold);
	private final Material.Baked particle;

	private PWRWreckModel(Material.Baked particle) {
		this.particle = particle;
	}

	/**
	 * With no level there is no block entity to read a display from, so nothing is added.
	 */
	@Override
	public void collectParts(RandomSource random, List<BlockStateModelPart> output) {
	}

	@Override
	public Material.Baked particleMaterial() {
		return particle;
	}

	@Override
	public int materialFlags() {
		return 2;
	}

	public void collectParts(
			BlockAndTintGetter level, BlockPos position, BlockState state,
			RandomSource random, List<BlockStateModelPart> output
	) {
		// Positions without a wreck block entity render nothing from this model.
		if (!(level.getBlockEntity(position) instanceof PWRWreckBlockEntity wreck)) return;
		PWRWreckBlockEntity.Display display = wreck.display();
		// The cast requires the state's block to be a `PWRWreckBlock`.
		PWRWreckGeometry.Variant variant = ((PWRWreckBlock) state.getBlock()).variant(state);
		// A missing original leaves nothing to skin; runtime positions are left out of this model.
		if (display.original() == null || PWRWreckMeshes.runtime(variant, display)) return;
		BlockStateModelPart part = cold.get(new Key(state, display.original()));
		output.add(part);
	}

	private static BlockStateModelPart bakeCold(Key key) {
		PWRWreckGeometry.Variant variant = ((PWRWreckBlock) key.wreck().getBlock()).variant(key.wreck());
		PWRWreckMeshes.Loaded meshes = PWRWreckMeshes.get(variant);
		PWRWreckSkins.Skin skins = PWRWreckSkins.get(key.original());
		// Starts from identity and applies the wreck's `FACING`, so all groups of one shell share
		// a single orientation.
		Matrix4f pose = PWRWreckPose.apply(new Matrix4f(), key.wreck().getValue(PWRWreckBlock.FACING));
		// One cutout group per mesh part, each with the original's skin for its face.
		List<ObjUnbakedGeometry.Group> groups = new ArrayList<>(meshes.parts().size());
		for (PWRWreckMeshes.Part part : meshes.parts()) {
			groups.add(ObjUnbakedGeometry.Group.rawCutout(
					meshes.twoSided(), new String[] { meshes.source().groups[part.id()].name },
					skins.material(part.face()), pose
			));
		}
		// All groups are baked into one part with ambient occlusion off, and the skin's particle
		// is used as its particle material.
		return new SimpleModelWrapper(
				ObjUnbakedGeometry.bakeGroups(groups, 0, 0.5F, 0),
				false, skins.particle()
		);
	}

	public @org.jspecify.annotations.Nullable Object createGeometryKey(
			BlockAndTintGetter level, BlockPos position, BlockState state, RandomSource random
	) {
		// The display object is the key, or null when no wreck block entity is present.
		return level.getBlockEntity(position) instanceof PWRWreckBlockEntity wreck ? wreck.display() : null;
	}

	@Override
	public void emitQuads(
			QuadEmitter emitter, BlockAndTintGetter level, BlockPos position, BlockState state,
			RandomSource random, Predicate<@Nullable Direction> cullTest
	) {
		// Reuses `collectParts` so the skip rules live in one place; at most one part is ever
		// added.
		List<BlockStateModelPart> parts = new ArrayList<>(1);
		collectParts(level, position, state, random, parts);
		for (BlockStateModelPart part : parts) part.emitQuads(emitter, cullTest);
	}

	public record Family() implements SimpleBlockModel {
		public BlockStateModel.UnbakedRoot root(Block block, BlockState state) {
			return new Root(BlockModel.base(block));
		}
	}

	public record Root(Identifier carrier) implements BlockStateModel.UnbakedRoot {
		public void resolveDependencies(ResolvableModel.Resolver resolver) {
			resolver.markDependency(carrier);
		}

		public BlockStateModel bake(BlockState state, ModelBaker baker) {
			ResolvedModel model = baker.getModel(carrier);
			// Only the carrier's particle is kept; the shell geometry comes from the meshes at
			// render time.
			return new PWRWreckModel(model.resolveParticleMaterial(model.getTopTextureSlots(), baker));
		}

		public Object visualEqualityGroup(BlockState state) {
			return this;
		}
	}
}

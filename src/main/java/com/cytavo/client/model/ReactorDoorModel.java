/*
 * Builds the block model for a containment door: the `DoorModel` wall plus two frame meshes, each
 * textured from a block state stored on the door's block entity. `Root` delegates dependency
 * resolution, baking and equality groups to the wrapped wall root and records the wall's facing.
 * `Baked` hands the static parts to the wall and, while emitting quads, appends the two frame
 * parts. Frame parts are baked on demand from the `ReactorDoorMeshes` mesh and rotated and offset
 * by the facing and `ReactorDoor`'s render definition. They are cached by sprite, facing and which
 * frame is drawn. `sprite` picks a texture for a paint state by looking up that state's own baked
 * model.
 */
package com.cytavo.client.model;

import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.client.model.DoorModel;
import com.hbm.client.model.ObjUnbakedGeometry;
import com.hbm.client.model.SimpleBlockModel;
import com.hbm.util.Facing;
import com.cytavo.blockentity.ReactorDoorBlockEntity;
import com.cytavo.client.render.ReactorDoor;
import com.cytavo.client.render.ReactorDoorMeshes;

import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.SimpleModelWrapper;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * A containment door: the {@link DoorModel} wall plus {@link ReactorDoor}'s two
 * frames, each painted with the texture of a block state from the block entity.
 */
public record ReactorDoorModel() implements SimpleBlockModel {

	/** One frame colour, oriented to the host wall's facing. */
	private record Frame(TextureAtlasSprite sprite, Direction facing, boolean frameA) {}

	/**
	 * Both frame group names are passed to the `Overrides` of every frame bake, whichever frame is
	 * being drawn.
	 */
	private static final String[] FRAMES = { "FrameA", "FrameB" };

	/**
	 * Keyed on the `Frame` record, so doors with the same sprite, facing and frame reuse one baked
	 * part.
	 */
	private static final RendererReloadCache<Frame, BlockStateModelPart> FRAME_PARTS =
			new RendererReloadCache<>(frame -> {
				// Composes the yaw from the wall's facing (called with 90) with the yaw of
				// `ReactorDoor`'s render definition.
				BlockModelRotation pose = BlockModelRotation.get(
						Facing.yawRotation(frame.facing(), 90)
								.compose(Facing.ry(ReactorDoor.KIND.getRenderDefinition().getYaw()))
				);
				Vector3fc offset = ReactorDoor.KIND.getRenderDefinition().getOffset();
				// The paint sprite becomes the material for the frame quads, and the same material
				// is the part's particle.
				Material.Baked material = new Material.Baked(frame.sprite(), false);
				QuadCollection quads = ObjUnbakedGeometry.bakeGroups(
						List.of(new ObjUnbakedGeometry.Group(
								ReactorDoorMeshes.mesh(), new String[] { frame.frameA() ? "FrameA" : "FrameB" },
								material, pose
						)),
						List.of(), offset.x(), offset.y(), offset.z(),
						new ObjUnbakedGeometry.Overrides(null, FRAMES, null, null)
				);
				return new SimpleModelWrapper(quads, /* useAmbientOcclusion = */ false, material);
			});

	public BlockStateModel.UnbakedRoot root(Block block, BlockState state) {
		// The wall root is derived from the block state, and all other behaviour of `Root`
		// forwards to it.
		return new Root(DoorModel.Root.of(state));
	}

	private record Root(DoorModel.Root wall) implements BlockStateModel.UnbakedRoot {
		public void resolveDependencies(ResolvableModel.Resolver resolver) {
			wall.resolveDependencies(resolver);
		}

		public BlockStateModel bake(BlockState state, ModelBaker baker) {
			// The facing is read from the wall root's own state rather than from the state passed
			// in.
			return new Baked(wall.bake(state, baker), wall.state().getValue(MultiblockCoreBlock.FACING));
		}

		public Object visualEqualityGroup(BlockState state) {
			return wall.visualEqualityGroup(state);
		}
	}

	/**
	 * The {@link ReactorDoorBlockEntity frame paints} are runtime block entity
	 * data, so the frame parts are selected per block entity rather than baked
	 * by blockstate identity.
	 */
	public static final class Baked implements BlockStateModel {

		private final BlockStateModel wall;
		private final Direction facing;

		private Baked(BlockStateModel wall, Direction facing) {
			this.wall = wall;
			this.facing = facing;
		}

		@Override
		public void collectParts(RandomSource random, List<BlockStateModelPart> output) {
			// Frames need the block entity, so without a level only the wall's parts are
			// collected.
			wall.collectParts(random, output);
		}

		@Override
		public Material.Baked particleMaterial() {
			return wall.particleMaterial();
		}

		@Override
		public int materialFlags() {
			return wall.materialFlags() | 1 | 2;
		}

		private void frames(BlockAndTintGetter level, BlockPos position, List<BlockStateModelPart> output) {
			// Without a door block entity no frames are added and only the wall is drawn.
			if (!(level.getBlockEntity(position) instanceof ReactorDoorBlockEntity door)) return;
			// `paintA` paints `FrameA` and `paintB` paints `FrameB`; each lookup resolves the
			// sprite before hitting the cache.
			output.add(FRAME_PARTS.get(new Frame(sprite(door.paintA()), facing, true)));
			output.add(FRAME_PARTS.get(new Frame(sprite(door.paintB()), facing, false)));
		}

		public @Nullable Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
			return null;
		}

		@Override
		public void emitQuads(
				QuadEmitter emitter, BlockAndTintGetter level, BlockPos position, BlockState state,
				RandomSource random, Predicate<@Nullable Direction> cullTest
		) {
			// The wall is emitted with its own level-aware path, and the frames are emitted after
			// it.
			wall.emitQuads(emitter, level, position, state, random, cullTest);
			List<BlockStateModelPart> parts = new ArrayList<>();
			frames(level, position, parts);
			for (BlockStateModelPart part : parts) part.emitQuads(emitter, cullTest);
		}
	}

	/** A paint's texture: the sprite of its first north quad, else its particle sprite. */
	static TextureAtlasSprite sprite(BlockState paint) {
		// Reads the model set loaded at call time, so the result follows whatever models are
		// currently loaded.
		BlockStateModel model = Minecraft.getInstance()
				.getModelManager().getBlockStateModelSet().get(paint);
		List<BlockStateModelPart> parts = new ArrayList<>();
		// The fixed seed keeps the chosen parts, and so the sprite, the same across calls for
		// randomised models.
		model.collectParts(RandomSource.create(0), parts);
		for (BlockStateModelPart part : parts) {
			// Returns on the first north-facing quad of the first part that has one. A model with
			// no north quads falls through to its particle sprite.
			for (BakedQuad quad : part.getQuads(Direction.NORTH)) return quad.materialInfo().sprite();
		}
		return model.particleMaterial().sprite();
	}
}

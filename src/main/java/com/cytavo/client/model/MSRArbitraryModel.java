/*
 * Renders a block's base model and, when its block entity holds a display stack, adds a textured
 * square just outside each of the six sides. Root bakes the carrier model without rotation.
 * collectParts then looks up the displayed block's model in the client's model set, takes one
 * texture from it and builds the six quads anew on every call. emitQuads goes through
 * collectParts, so both paths produce the same parts.
 */
package com.cytavo.client.model;

import com.hbm.client.model.BlockModel;
import com.hbm.client.model.Boxes;
import com.hbm.client.model.QuadLighting;
import com.hbm.client.model.SimpleBlockModel;
import com.cytavo.blockentity.machine.lftr.MSRArbitraryBlockEntity;
import com.mojang.blaze3d.platform.Transparency;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.SimpleModelWrapper;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

// Base block model plus one quad per side textured with the displayed block.
public final class MSRArbitraryModel implements BlockStateModel {
	public record Family() implements SimpleBlockModel {
		@Override
		public BlockStateModel.UnbakedRoot root(Block block, BlockState state) {
			return new Root(BlockModel.base(block));
		}
	}

	public record Root(Identifier model) implements BlockStateModel.UnbakedRoot {
		@Override
		public void resolveDependencies(ResolvableModel.Resolver resolver) {
			resolver.markDependency(model);
		}

		@Override
		public BlockStateModel bake(BlockState state, ModelBaker baker) {
			var carrier = baker.getModel(model);
			var slots = carrier.getTopTextureSlots();
			var particle = carrier.resolveParticleMaterial(slots, baker);
			return new MSRArbitraryModel(
				new SimpleModelWrapper(carrier.bakeTopGeometry(slots, baker, Boxes.IDENTITY), carrier.getTopAmbientOcclusion(), particle),
				particle
			);
		}

		@Override
		public Object visualEqualityGroup(BlockState state) {
			return this;
		}
	}

	private final BlockStateModelPart base;
	private final Material.Baked particle;

	private MSRArbitraryModel(BlockStateModelPart base, Material.Baked particle) {
		this.base = base;
		this.particle = particle;
	}

	/**
	 * Without a level only the base is drawn, since the display squares need the block entity.
	 */
	@Override public void collectParts(RandomSource random, List<BlockStateModelPart> output) {
		output.add(base);
	}

	@Override public Material.Baked particleMaterial() {
		return particle;
	}

	@Override public int materialFlags() {
		return 2;
	}

	/**
	 * Takes the sprite of the first NORTH quad among the model's parts. The parts are collected
	 * with a fixed seed of 0, so the same variant is picked each time. If no part has NORTH quads,
	 * the model's particle texture is used instead.
	 */
	private static Material.Baked displayMaterial(BlockState state) {
		var model = Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state);
		var parts = new ArrayList<BlockStateModelPart>();
		model.collectParts(RandomSource.create(0), parts);
		for (var part : parts) {
			var quads = part.getQuads(Direction.NORTH);
			if (!quads.isEmpty()) return new Material.Baked(quads.getFirst().materialInfo().sprite(), false);
		}
		return model.particleMaterial();
	}

	@Override public void collectParts(
		BlockAndTintGetter level, BlockPos position, BlockState state,
		RandomSource random, List<BlockStateModelPart> output
	) {
		output.add(base);
		// Positions without this block entity, or with an empty display, show only the base.
		if (!(level.getBlockEntity(position) instanceof MSRArbitraryBlockEntity part)) return;
		var display = part.display();
		if (display.isEmpty()) return;
		// The display item is cast to BlockItem, and the default state of its block, rather than
		// any stored state, supplies the texture.
		var material = displayMaterial(((BlockItem)display.getItem()).getBlock().defaultBlockState());
		// Emit all six faces unculled.
		var info = QuadLighting.copy(BakedQuad.MaterialInfo.of(material, Transparency.TRANSPARENT, -1, Direction.UP, 0), 0x48400000, false);
		var quads = new QuadCollection.Builder();
		for (var face : Direction.VALUES) {
			var vertices = faceVertices(face);
			var corners = new Vector3f[4];
			// Unpacks the twelve floats from faceVertices into four corners, in the order they
			// were written.
			for (int i = 0; i < 4; i++) corners[i] = new Vector3f(vertices[i * 3], vertices[i * 3 + 1], vertices[i * 3 + 2]);
			var sprite = material.sprite();
			// UVs run from (0,1) at the first corner round to (0,0) at the last, covering the
			// whole sprite. The quad is tagged with the opposite side, because faceVertices places
			// it beyond that side.
			quads.addUnculledFace(new BakedQuad(
				corners[0], corners[1], corners[2], corners[3],
				UVPair.pack(sprite.getU(0), sprite.getV(1)),
				UVPair.pack(sprite.getU(1), sprite.getV(1)),
				UVPair.pack(sprite.getU(1), sprite.getV(0)),
				UVPair.pack(sprite.getU(0), sprite.getV(0)),
				face.getOpposite(), info
			));
		}
		output.add(new SimpleModelWrapper(quads.build(), false, material));
	}

	// Corners of a 0.75-wide square just outside the side opposite to the given face,
	// packed as x, y, z triples.
	public static float[] faceVertices(Direction face) {
		// right and up span the plane of the square for each face; UP and DOWN share WEST as right
		// and differ only in up.
		var right = switch (face) {
			case NORTH -> Direction.EAST;
			case SOUTH -> Direction.WEST;
			case EAST -> Direction.SOUTH;
			case WEST -> Direction.NORTH;
			case UP, DOWN -> Direction.WEST;
		};
		var up = switch (face) {
			case UP -> Direction.NORTH;
			case DOWN -> Direction.SOUTH;
			default -> Direction.UP;
		};
		var vertices = new float[12];
		float[] right2 = {-0.375f, 0.375f, 0.375f, -0.375f};
		float[] up2 = {-0.375f, -0.375f, 0.375f, 0.375f};
		// Each corner sits 0.502 from the block centre against the face direction, which is 0.002
		// outside that side, then moves ±0.375 along right and up. For NORTH (stepZ −1), z = 0.5 +
		// 0.502 = 1.002; the first corner is x = 0.125, y = 0.125 and the third is x = 0.875, y =
		// 0.875.
		for (int i = 0; i < 4; i++) {
			vertices[i * 3] = 0.5f - 0.502f * face.getStepX() + right2[i] * right.getStepX() + up2[i] * up.getStepX();
			vertices[i * 3 + 1] = 0.5f - 0.502f * face.getStepY() + right2[i] * right.getStepY() + up2[i] * up.getStepY();
			vertices[i * 3 + 2] = 0.5f - 0.502f * face.getStepZ() + right2[i] * right.getStepZ() + up2[i] * up.getStepZ();
		}
		return vertices;
	}

	// No geometry key: the display quads are rebuilt on every call.
	@Override
	public Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
		return null;
	}

	@Override
	public void emitQuads(
		QuadEmitter emitter, BlockAndTintGetter level, BlockPos position, BlockState state,
		RandomSource random, Predicate<@Nullable Direction> cullTest
	) {
		// Emit the same parts that collectParts provides.
		var parts = new ArrayList<BlockStateModelPart>();
		collectParts(level, position, state, random, parts);
		for (var part : parts) part.emitQuads(emitter, cullTest);
	}
}

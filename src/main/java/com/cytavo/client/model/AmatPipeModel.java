/*
 * Picks and bakes the AMAT pipe's geometry from one shared OBJ mesh. Family.prepare loads the mesh
 * and lists its groups, and Family.root wraps that mesh, the block's base model identifier and the
 * state's connection mask in a Root. Root.bake reads the base model's "all" and "overlay" textures
 * and bakes only the OBJ groups that parts returns for that mask. Root must declare the base model
 * in resolveDependencies so that bake can fetch it.
 */
package com.cytavo.client.model;

import com.hbm.client.model.BlockModel;
import com.hbm.client.model.Meshes;
import com.hbm.client.model.ObjUnbakedGeometry;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.blocks.network.AmatPipeBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.SingleVariant;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.SimpleModelWrapper;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * AMAT pipe model. One OBJ carries a "Core" group plus pX/nX/pY/nY/pZ/nZ cap groups;
 * the baked model assembles the subset picked by the block state's connection mask.
 */
public final class AmatPipeModel {

	public static final Identifier MESH = Identifier.parse(
			"cytavo:models/_integrated/fluids/ntmf/pipe_amat/pipe_amat.obj");

	private AmatPipeModel() {
	}

	/**
	 * Bit i of the mask stands for the direction whose ordinal is i, so EAST (ordinal 5) is tested
	 * with 1 << 5 = 32.
	 */
	private static boolean has(int mask, Direction side) {
		return (mask & 1 << side.ordinal()) != 0;
	}

	/**
	 * The OBJ group names to assemble for a mask. No connection gives only the Core;
	 * masks confined to one axis give that axis' two cap groups; anything else gives
	 * each connected side's cap group plus the Core.
	 */
	public static String[] parts(int mask) {
		if (mask == 0) return new String[]{"Core"};
		int ew = 1 << Direction.EAST.ordinal() | 1 << Direction.WEST.ordinal();
		// A nonzero mask with no bits outside the east/west pair, including one with only EAST or
		// only WEST, draws both X caps and no Core; the Y and Z checks below work the same way.
		if ((mask & ~ew) == 0) return new String[]{"pX", "nX"};
		int ud = 1 << Direction.UP.ordinal() | 1 << Direction.DOWN.ordinal();
		if ((mask & ~ud) == 0) return new String[]{"pY", "nY"};
		int ns = 1 << Direction.NORTH.ordinal() | 1 << Direction.SOUTH.ordinal();
		if ((mask & ~ns) == 0) return new String[]{"pZ", "nZ"};
		// Mixed axes reach here: for example, EAST and UP (32 | 2 = 34) fit none of the pairs
		// above and give pX, pY, Core. SOUTH maps to nZ and NORTH to pZ.
		ArrayList<String> out = new ArrayList<>(7);
		if (has(mask, Direction.EAST)) out.add("pX");
		if (has(mask, Direction.WEST)) out.add("nX");
		if (has(mask, Direction.UP)) out.add("pY");
		if (has(mask, Direction.DOWN)) out.add("nY");
		if (has(mask, Direction.SOUTH)) out.add("nZ");
		if (has(mask, Direction.NORTH)) out.add("pZ");
		out.add("Core");
		return out.toArray(String[]::new);
	}

	public record Family() implements BlockModel<HFRWavefrontObject> {
		@Override
		public HFRWavefrontObject prepare() {
			HFRWavefrontObject mesh = Meshes.load(MESH);
			// Lists all seven group names that parts can return.
			mesh.partIds(List.of("Core", "pX", "nX", "pY", "nY", "pZ", "nZ"));
			return mesh;
		}

		@Override
		public BlockStateModel.UnbakedRoot root(HFRWavefrontObject mesh, Block block, BlockState state) {
			return new Root(BlockModel.base(block), mesh, AmatPipeBlock.mask(state));
		}
	}

	/** Per-state root carrying the connection mask. */
	private record Root(Identifier base, HFRWavefrontObject mesh, int mask) implements BlockStateModel.UnbakedRoot {
		@Override
		public void resolveDependencies(ResolvableModel.Resolver resolver) {
			resolver.markDependency(base);
		}

		@Override
		public BlockStateModel bake(BlockState state, ModelBaker baker) {
			// Works only because resolveDependencies marked base; the particle material also comes
			// from this base model.
			ResolvedModel model = baker.getModel(base);
			TextureSlots textures = model.getTopTextureSlots();
			Material.Baked material = BlockModel.slot(baker, model, textures, "all");
			Material.Baked overlay = BlockModel.slot(baker, model, textures, "overlay");
			var geometry = ObjUnbakedGeometry.bakeGroupsWithOverlay(mesh,
					AmatPipeModel.parts(mask), material, overlay,
					BlockModelRotation.IDENTITY,
					0f, 0.5f, 0f, 1);
			return new SingleVariant(new SimpleModelWrapper(geometry, false,
					model.resolveParticleMaterial(textures, baker)));
		}

		@Override
		public Object visualEqualityGroup(BlockState state) {
			// Record equality over base, mesh and mask puts states with the same values in one
			// visual group.
			return this;
		}
	}
}

/*
 * Supplies block models for DFC component blocks, switching geometry on a global runtime flag.
 * With DfcRuntimeData.enabled() false, a block gets the pre-baked baseline part, or nothing for
 * kinds without one. With it true, the static OBJ groups that DfcModelParts lists for the kind are
 * baked again on every request, posed from the block toward its target. Declaration.prepare loads
 * the meshes; Root.bake resolves the carrier model's textures, bakes the baseline with a rotation
 * taken from the facing, and builds the model through the replaceable FACTORY. The geometry key is
 * the offset from block to target, so it changes whenever the aim changes.
 */
package com.cytavo.client.model;

import com.hbm.blocks.machine.CoreComponentBlock;
import com.hbm.client.model.BlockModel;
import com.hbm.client.model.CarrierRoot;
import com.hbm.client.model.Meshes;
import com.hbm.client.model.ObjUnbakedGeometry;
import com.hbm.render.loader.HFRWavefrontObject;
import com.hbm.util.Facing;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.cytavo.blockentity.machine.dfc.DfcTarget;
import com.cytavo.client.render.DfcModelParts;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.SimpleModelWrapper;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/// Model of the DFC components: with DFC runtime rendering enabled, the static parts are baked per block,
/// aimed at the component's target; otherwise the legacy baseline mesh (if any) is used.
public class DfcConditionalModel implements BlockStateModel {
	/**
	 * Built once and shared by every call to part(); only the fourth argument, the group-name
	 * list, is set.
	 */
	private static final ObjUnbakedGeometry.Overrides NO_CULL =
		new ObjUnbakedGeometry.Overrides(null,null,null,new String[]{"Core","Frame","Arm"});

	private final DfcModelParts.Kind kind;
	private final Direction facing;
	/**
	 * Main mesh, meshes[0] from Declaration.prepare; part() picks its groups by name.
	 */
	private final HFRWavefrontObject cursed;
	private final Material.Baked material, particle;
	/**
	 * Null when the kind has no baseline; disabled rendering then adds nothing, and materialFlags
	 * reports 0.
	 */
	private final @Nullable BlockStateModelPart baseline;

	public DfcConditionalModel(DfcModelParts.Kind kind, Direction facing, HFRWavefrontObject cursed,
		Material.Baked material, Material.Baked particle, @Nullable BlockStateModelPart baseline) {
		this.kind = kind;
		this.facing = facing;
		this.cursed = cursed;
		this.material = material;
		this.particle = particle;
		this.baseline = baseline;
	}

	/**
	 * Without a world, the origin aims one step along facing; for example, NORTH gives target
	 * (0,0,-1).
	 */
	@Override public void collectParts(RandomSource random, List<BlockStateModelPart> list) {
		if (!DfcRuntimeData.enabled()) {
			if (this.baseline!=null) list.add(this.baseline);
		} else list.add(part(BlockPos.ZERO,BlockPos.ZERO.relative(this.facing)));
	}
	public void collectParts(BlockAndTintGetter world, BlockPos pos, BlockState state, RandomSource random, List<BlockStateModelPart> list) {
		if (!DfcRuntimeData.enabled()) {
			if (this.baseline!=null) list.add(this.baseline);
			return;
		}
		// A block entity at pos must implement DfcTarget or the cast throws; with no block entity,
		// the neighbour along facing is the target.
		DfcTarget self = (DfcTarget)world.getBlockEntity(pos);
		BlockPos target = self!=null ? self.dfc$target() : pos.relative(this.facing);
		list.add(part(pos,target));
	}
	/// The geometry identity: the displacement from the block to its target.
	private record Aim(long x, long y, long z) {}
	public Object geometryKey(BlockAndTintGetter world, BlockPos pos) {
		// Every disabled block shares the single key FALSE, matching the one shared baseline part.
		if (!DfcRuntimeData.enabled()) return Boolean.FALSE;
		DfcTarget self = (DfcTarget)world.getBlockEntity(pos);
		BlockPos target = self!=null ? self.dfc$target() : pos.relative(this.facing);
		// Offsets are widened to long before subtracting; for example, pos (10,64,-3) with target
		// (10,64,-5) gives Aim(0,0,-2).
		return new Aim((long)target.getX()-pos.getX(),(long)target.getY()-pos.getY(),(long)target.getZ()-pos.getZ());
	}
	/// Same key as [#geometryKey].
	public Object createGeometryKey(BlockAndTintGetter world, BlockPos pos, BlockState state, RandomSource random) {
		return this.geometryKey(world,pos);
	}

	/// Bakes the static parts of this kind for the given block and target, with culling off for the
	/// groups in [#NO_CULL].
	private BlockStateModelPart part(BlockPos entity, BlockPos target) {
		// Nothing is cached here, so each call bakes a new mesh.
		ArrayList<ObjUnbakedGeometry.Group> groups = new ArrayList<>();
		for (DfcModelParts.Part part : DfcModelParts.staticParts(this.kind,entity,target))
			groups.add(ObjUnbakedGeometry.Group.rawSmooth(this.cursed,new String[]{part.name()},this.material,part.pose()));
		return new SimpleModelWrapper(ObjUnbakedGeometry.bakeGroups(groups,List.of(),0,0.5F,0,NO_CULL),false,this.particle);
	}

	/// Constructor used by [Root#bake]; replaceable.
	public static Factory FACTORY = DfcConditionalModel::new;
	@FunctionalInterface public interface Factory {
		DfcConditionalModel create(DfcModelParts.Kind kind, Direction facing, HFRWavefrontObject cursed,
			Material.Baked material, Material.Baked particle, @Nullable BlockStateModelPart baseline);
	}

	@Override public Material.Baked particleMaterial() { return this.particle; }
	/**
	 * Taken only from the baseline; the runtime mesh contributes no flags.
	 */
	@Override public int materialFlags() { return this.baseline==null ? 0 : this.baseline.materialFlags(); }

	/// Per-part mesh wiring; the composition lives in [DfcModelParts].
	public record Declaration(DfcModelParts.Kind kind) implements BlockModel<HFRWavefrontObject[]> {
		@Override public HFRWavefrontObject[] prepare() {
			// legacy mesh for kinds with a baseline; the stabilizer uses the injector's
			HFRWavefrontObject old = this.kind.baseline ? Meshes.load(Identifier.parse(
				"hbm:models/core_"+(this.kind==DfcModelParts.Kind.STABILIZER?"injector"
					:this.kind.name().toLowerCase(Locale.ROOT))+".obj")) : null;
			// Order is the contract Root relies on: [0] is the main mesh, and [1] is the legacy
			// mesh or null, read only when kind.baseline is set.
			return new HFRWavefrontObject[]{Meshes.load(this.kind.mesh),old};
		}
		@Override public UnbakedRoot root(HFRWavefrontObject[] meshes, Block block, BlockState state) {
			return new Root(BlockModel.base(block),this.kind,meshes,state);
		}
	}
	public record Root(Identifier carrier, DfcModelParts.Kind kind, HFRWavefrontObject[] meshes, BlockState state) implements CarrierRoot {
		/**
		 * Returns no quads; all geometry comes from bake instead.
		 */
		@Override public QuadCollection quads(BlockState state, ModelBaker baker, ResolvedModel model, TextureSlots slots) { return QuadCollection.EMPTY; }
		@Override public BlockStateModel bake(BlockState state, ModelBaker baker) {
			ResolvedModel model = baker.getModel(this.carrier());
			TextureSlots slots = model.getTopTextureSlots();
			Material.Baked material = BlockModel.slot(baker,model,slots,"cursed");
			Material.Baked particle = model.resolveParticleMaterial(slots,baker);
			BlockStateModelPart baseline = null;
			if (this.kind.baseline) {
				// rotation from the block state's facing
				Direction f = state.getValue(CoreComponentBlock.FACING);
				// Worked values: UP gives rx 90 and ry 270, DOWN gives 270 and 270, NORTH gives 0
				// and 180, SOUTH gives 0 and 0.
				int rx = f==Direction.DOWN?270:f==Direction.UP?90:0;
				int ry = switch (f){case UP,DOWN->270; case NORTH->180; case SOUTH->0; case WEST->90; case EAST->270;};
				BlockModelRotation rotation = BlockModelRotation.get(Facing.rx(rx).compose(Facing.ry(ry)));
				ObjUnbakedGeometry.Group group = ObjUnbakedGeometry.Group.opaque(this.meshes[1],null,BlockModel.slot(baker,model,slots,"baseline"),rotation);
				// Baked once per block state and reused for every position in the disabled mode.
				baseline = new SimpleModelWrapper(ObjUnbakedGeometry.bakeGroups(List.of(group),0,0,0),false,particle);
			}
			return FACTORY.create(this.kind,state.getValue(CoreComponentBlock.FACING),this.meshes[0],material,particle,baseline);
		}
		/**
		 * Record equality compares the meshes array by reference, so a Root equals another only
		 * when it holds the same loaded array.
		 */
		@Override public Object visualEqualityGroup(BlockState state) { return this; }
	}
}

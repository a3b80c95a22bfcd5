package com.cytavo.client.model;

import com.hbm.client.model.BlockModel;
import com.hbm.client.model.QuadLighting;
import com.hbm.client.model.SimpleBlockModel;
import com.cytavo.blockentity.machine.ControlPanelBlockEntity;
import com.cytavo.client.render.InstrumentFrames;
import com.cytavo.client.render.InstrumentStaticModels;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.PanelCasingOpenings;
import com.cytavo.control.PanelGeometry;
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
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.SimpleModelWrapper;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4d;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/// Baked model of a control panel casing: a sloped box whose top is split around the panel's openings,
/// plus the panel's static instrument frames. The casing is textured with the skin block's sprite.
public final class ControlPanelModel implements BlockStateModel {
	private final BlockState state;
	private final Material.Baked particle;
	private final BlockStateModelPart defaults;

	private ControlPanelModel(BlockState state, Material.Baked particle) {
		this.state = state;
		this.particle = particle;
		// Mesh used when there is no panel to read, as in the position-free collectParts and when
		// the block entity is absent. It is built once per baked state, not once per block.
		defaults = part(new ControlPanel(null,0.25F, (float)Math.toRadians(20), 0, 0, 0.25F, 0), particle);
	}
	/// Mesh of one panel casing: four sides, the sloped top (as rectangles around the openings) and the bottom,
	/// all mapped through [PanelGeometry#casing].
	private BlockStateModelPart part(ControlPanel panel, Material.Baked material) {
		QuadCollection.Builder builder = new QuadCollection.Builder();
		float h = panel.height();
		// A panel of height 0 gets an empty quad collection, so it draws no casing at all.
		if (h!=0){
			double ax = panel.aOffset();
			// The offsets are measured inward from each edge. The far edges are therefore 1 minus
			// the offset: for example, dOffset 0.25 puts dx at 0.75. The top spans ax..bz along x
			// and cz..dx along z.
			double bz = 1-panel.cOffset();
			double cz = panel.bOffset();
			double dx = 1-panel.dOffset();
			// Slope heights at the two x edges of the top. Every top rectangle interpolates
			// between these two heights.
			double ha = ControlPanel.getSlopeHeightFromZ((float)ax, h, -panel.angle());
			double hb = ControlPanel.getSlopeHeightFromZ((float)bz, h, -panel.angle());
			Matrix4d frame = PanelGeometry.casing(this.state);
			BakedQuad.MaterialInfo baked = QuadLighting.copy(
				BakedQuad.MaterialInfo.of(material, Transparency.TRANSPARENT, -1, Direction.UP, 0), 0x48400000, false);
			// sides
			face(builder,frame,baked,new double[]{
				ax,0,dx,ax,ha,dx,ax,ha,cz,ax,0,cz
			},false);
			face(builder,frame,baked,new double[]{
				bz,0,dx,bz,hb,dx,ax,ha,dx,ax,0,dx
			},false);
			face(builder,frame,baked,new double[]{
				ax,0,cz,ax,ha,cz,bz,hb,cz,bz,0,cz
			},false);
			face(builder,frame,baked,new double[]{
				bz,0,cz,bz,hb,cz,bz,hb,dx,bz,0,dx
			},false);
			// sloped top, split around the casing openings
			for (PanelCasingOpenings.Rect rect : PanelCasingOpenings.top(panel, this.state))
				top(builder,frame,baked,rect,ax,cz,bz,dx,ha,hb);
			// bottom
			face(builder,frame,baked,new double[]{
				bz,0,dx,ax,0,dx,ax,0,cz,bz,0,cz
			},true);
		}
		return new SimpleModelWrapper(builder.build(), false, material);
	}
	/// One rectangle of the sloped top; its height is interpolated between `ha` and `hb` along x,
	/// and its UVs follow its place on the whole top.
	private static void top(QuadCollection.Builder builder, Matrix4d frame, BakedQuad.MaterialInfo material,
		PanelCasingOpenings.Rect rect, double ax, double cz, double bz, double dx, double ha, double hb){
		double x = rect.x0(), x2 = rect.x1(), z = rect.z0(), z2 = rect.z1();
		// Linear height along x, which needs bz != ax. Example: with ax=0, bz=1, ha=0.1 and
		// hb=0.3, a rectangle edge at x=0.5 gets height 0.2.
		double hx = ha + (hb-ha)*(x-ax)/(bz-ax), hx2 = ha + (hb-ha)*(x2-ax)/(bz-ax);
		// The corner order fixes the winding, and the normal and facing below come from that
		// winding.
		double[] p = {x2,hx2,z, x,hx,z, x,hx,z2, x2,hx2,z2};
		Vector3f[] corners = new Vector3f[4];
		long[] uv = new long[4];
		for (int i = 0; i < 4; i++) {
			Vector3d m = frame.transformPosition(new Vector3d(p[i*3],p[i*3+1],p[i*3+2]));
			corners[i] = new Vector3f((float)m.x,(float)m.y,(float)m.z);
			// U runs from dx (U 0) to cz (U 1) and V from ax to bz. Each rectangle therefore
			// samples its own slice of the sprite, and the pieces around the openings line up as
			// one texture.
			uv[i] = UVPair.pack(material.sprite().getU((float)((dx-p[i*3+2])/(dx-cz))),material.sprite().getV((float)((p[i*3]-ax)/(bz-ax))));
		}
		// Normal of the transformed quad. Reordering the corners flips it and changes the facing.
		Vector3f nrm = new Vector3f(corners[1]).sub(corners[0]).cross(new Vector3f(corners[2]).sub(corners[0]));
		// The quad is added unculled, so neighbouring blocks never hide it.
		builder.addUnculledFace(new BakedQuad(
			corners[0],corners[1],corners[2],corners[3],
			uv[0],uv[1],uv[2],uv[3],
			Direction.getApproximateNearest(nrm.x,nrm.y,nrm.z),material
		));
	}
	/// Emits one quad given as four `x,y,z` corners mapped through the frame, with the whole sprite on it.
	///
	/// @param bottom whether the face is the bottom (its U runs the other way)
	private static void face(QuadCollection.Builder builder, Matrix4d frame, BakedQuad.MaterialInfo material,
		double[] p, boolean bottom){
		Vector3f[] corners = new Vector3f[4];
		for (int i = 0; i < 4; i++) {
			Vector3d m = frame.transformPosition(new Vector3d(p[i*3],p[i*3+1],p[i*3+2]));
			corners[i] = new Vector3f((float)m.x,(float)m.y,(float)m.z);
		}
		Vector3f nrm = new Vector3f(corners[1]).sub(corners[0]).cross(new Vector3f(corners[2]).sub(corners[0]));
		Direction facing = Direction.getApproximateNearest(nrm.x,nrm.y,nrm.z);
		TextureAtlasSprite sprite = material.sprite();
		// The bottom's corners wind the other way from the sides, so U is mirrored to keep the
		// texture unflipped.
		long uv0 = UVPair.pack(sprite.getU(bottom ? 0 : 1),sprite.getV(1));
		long uv1 = UVPair.pack(sprite.getU(bottom ? 0 : 1),sprite.getV(0));
		long uv2 = UVPair.pack(sprite.getU(bottom ? 1 : 0),sprite.getV(0));
		long uv3 = UVPair.pack(sprite.getU(bottom ? 1 : 0),sprite.getV(1));
		builder.addUnculledFace(new BakedQuad(corners[0],corners[1],corners[2],corners[3],uv0,uv1,uv2,uv3,facing,material));
	}

	@Override
	public void collectParts(RandomSource random, List<BlockStateModelPart> list) {
		list.add(defaults);
	}

	@Override
	public Material.Baked particleMaterial() {
		return particle;
	}

	@Override
	public int materialFlags() {
		return 2;
	}

	//region Fabric Rendering API
	public void collectParts(BlockAndTintGetter world, BlockPos pos, BlockState state, RandomSource random, List<BlockStateModelPart> list) {
		// If the block entity is missing or of another type, the casing falls back to the default
		// mesh.
		if (world.getBlockEntity(pos) instanceof ControlPanelBlockEntity be) {
			ControlPanel panel = be.panel();
			Material.Baked skin = skin(be.skin(),random);
			list.add(part(panel,skin));
			// The instrument frames take the same skin sprite as the casing.
			list.add(InstrumentStaticModels.bake(InstrumentFrames.capture(panel,state,true),skin));
		} else list.add(defaults);
	}
	/// the skin block's sprite, taken from its default model; falls back to this model's particle
	private Material.Baked skin(@Nullable Block block, RandomSource random){
		if (block==null) return particle;
		BlockStateModel model = Minecraft.getInstance().getModelManager().getBlockStateModelSet()
			.get(block.defaultBlockState());
		List<BlockStateModelPart> parts = new ArrayList<>();
		model.collectParts(random,parts);
		// the first part with a north face supplies the sprite
		for (BlockStateModelPart sample : parts){
			List<BakedQuad> up = sample.getQuads(Direction.NORTH);
			if (!up.isEmpty()) return new Material.Baked(up.getFirst().materialInfo().sprite(),false);
		}
		// If no part of the skin model has north quads, its particle material is used instead.
		return model.particleMaterial();
	}
	/// No geometry key: the mesh depends on the block entity's panel data.
	public Object createGeometryKey(BlockAndTintGetter world, BlockPos pos, BlockState state, RandomSource random) {
		return null;
	}
	@Override
	public void emitQuads(QuadEmitter emitter, BlockAndTintGetter world, BlockPos pos, BlockState state, RandomSource random, Predicate<@Nullable Direction> face) {
		// The parts come from collectParts, so this path and collectParts always produce the same
		// geometry.
		List<BlockStateModelPart> list = new ArrayList<>(1);
		collectParts(world,pos,state,random,list);
		for (BlockStateModelPart quads : list) quads.emitQuads(emitter,face);
	}
	//endregion

	/// Unbaked root: depends on the block's base model, which supplies the particle sprite.
	public record Root(Identifier model, BlockState state) implements BlockStateModel.UnbakedRoot {
		@Override
		public void resolveDependencies(ResolvableModel.Resolver resolver) {
			// The base model is declared here so that baker.getModel in bake can resolve it.
			resolver.markDependency(model);
		}
		@Override
		public BlockStateModel bake(BlockState state, ModelBaker baker) {
			ResolvedModel resolved = baker.getModel(model);
			return new ControlPanelModel(state,
				resolved.resolveParticleMaterial(resolved.getTopTextureSlots(),baker));
		}
		@Override
		public Object visualEqualityGroup(BlockState state) {
			// Record equality groups roots that share both the model id and the state.
			return this;
		}
	}
	/// registration hook
	public record Family() implements SimpleBlockModel {
		@Override
		public BlockStateModel.UnbakedRoot root(Block block, BlockState state) {
			return new Root(BlockModel.base(block),state);
		}
	}
}

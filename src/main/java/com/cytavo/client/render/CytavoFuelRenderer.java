/*
 * Renders fuel items as a generated fuel body inside a prebuilt casing, with a heat-glow quad on
 * top when the stack is hot enough. Each render first runs argument(), which resolves the fuel's
 * sprite, caches its mesh, and computes the glow opacity, shake and flags into an Argument.
 * submit() then draws fuel, casing and glow in orders 0, 1 and 2. Retained turns the same Argument
 * into a Flywheel ColdVisual instead, but only for stacks without a melting point and outside the
 * inventory GUI. The fuels cache is shared by every call on one renderer instance.
 */
package com.cytavo.client.render;

import com.hbm.client.render.HandPass;
import com.hbm.client.render.flywheel.HbmItemVisual;
import com.hbm.client.render.flywheel.ItemMaterials;
import com.hbm.client.render.flywheel.ItemVisuals;
import com.hbm.client.render.flywheel.PackedQuadMesh;
import com.hbm.render.loader.GroupObject;
import com.hbm.render.util.Vertices;
import com.hbm.util.GameTime;
import com.cytavo.client.CytavoFuelBrush;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.items.machine.CytavoFuelDefinition;
import com.cytavo.items.machine.CytavoFuelItem;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.api.material.Material;
import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.ItemStackVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.model.SimpleModel;
import dev.engine_room.flywheel.lib.util.ShaderWarmupRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

class CytavoFuelRenderer implements SpecialModelRenderer<CytavoFuelRenderer.Argument> {
	record Draw(GroupObject mesh,Identifier atlas) {}
	record Argument(@Nullable Draw fuel,float opacity,boolean gui,boolean balefire,float shakeX,float shakeY,boolean heatCull,boolean inventoryGui) {}

	/**
	 * Mesh built by casing(); it is shared by the immediate path and by Retained visuals.
	 */
	private final Draw casing;
	private final TextureAtlasSprite heat;
	private final TextureAtlasSprite baleHeat;
	private final boolean special;
	/**
	 * One fuel mesh per particle sprite, built on first use by computeIfAbsent and reused
	 * afterwards, so concurrent calls build it at most once per key.
	 */
	private final ConcurrentHashMap<TextureAtlasSprite,Draw> fuels = new ConcurrentHashMap<>();

	CytavoFuelRenderer(Draw casing,TextureAtlasSprite heat,TextureAtlasSprite baleHeat,boolean special) {
		this.casing = casing;
		this.heat = heat;
		this.baleHeat = baleHeat;
		this.special = special;
	}

	/**
	 * Packs every quad into 8 floats per vertex (position xyz, uv, normal xyz), 4 vertices per
	 * quad, so 3 quads give 96 floats. Empty input or quads from two atlases throw, because a Draw
	 * carries one atlas for the whole mesh. The special variant is pushed back 0.53125 on z.
	 */
	static Draw casing(List<BakedQuad> quads,boolean special) {
		if (quads.isEmpty()) throw new IllegalStateException("Fuel casing has no generated geometry");
		Identifier atlas = quads.getFirst().materialInfo().sprite().atlasLocation();
		float[] vertices = new float[quads.size()*4*8];
		for (int q = 0; q < quads.size(); q++) {
			BakedQuad quad = quads.get(q);
			if (!quad.materialInfo().sprite().atlasLocation().equals(atlas))
				throw new IllegalStateException("Fuel casing spans multiple atlases");
			for (int v = 0; v < 4; v++) {
				int at = (q*4 + v)*8;
				Vector3fc p = quad.position(v);
				long uv = quad.packedUV(v);
				vertices[at]=p.x(); vertices[at+1]=p.y(); vertices[at+2]=p.z() - (special ? 0.53125F : 0F);
				vertices[at+3]=UVPair.unpackU(uv); vertices[at+4]=UVPair.unpackV(uv);
				vertices[at+5]=quad.direction().getStepX();
				vertices[at+6]=quad.direction().getStepY();
				vertices[at+7]=quad.direction().getStepZ();
			}
		}
		return new Draw(new GroupObject("Casing",vertices,new float[quads.size()*3]),atlas);
	}

	Argument argument(ItemStack stack,ItemDisplayContext context,@Nullable ItemOwner owner) { return argument(stack,context,owner,false); }
	Argument argument(ItemStack stack,ItemDisplayContext context,@Nullable ItemOwner owner,boolean inventoryGui) {
		CytavoFuelItem item = (CytavoFuelItem)stack.getItem();
		CytavoFuelDefinition definition = item.definition;
		Draw fuel = null;
		// Only the non-special variant has a fuel body; the special one renders just the casing
		// and glow.
		if (!special) {
			Minecraft mc = Minecraft.getInstance();
			ItemStackRenderState material = new ItemStackRenderState();
			mc.getItemModelResolver().updateForTopItem(material,definition.baseStack(),ItemDisplayContext.NONE,mc.level,owner,0);
			// A fixed seed of 0 makes the particle sprite pick the same on every call, so the
			// cache key stays stable.
			TextureAtlasSprite sprite = material.pickParticleMaterial(RandomSource.create(0L)).sprite();
			fuel = fuels.computeIfAbsent(sprite,key -> {
				float[] vertices = CytavoFuelBrush.create(definition.appearance,definition.purity);
				// Brush UVs are relative to the sprite; getU/getV remap them into atlas
				// coordinates in place before the mesh is cached.
				for (int at = 0; at < vertices.length; at += 8) {
					vertices[at+3] = key.getU(vertices[at+3]);
					vertices[at+4] = key.getV(vertices[at+4]);
				}
				return new Draw(new GroupObject("Fuel",vertices,new float[(vertices.length/32)*3]),key.atlasLocation());
			});
		}
		float opacity = 0F;
		// Glow starts at half the melting point and reaches full at the melting point. With
		// meltingPoint 1000, heat 750 gives (750-500)/500 = 0.5, heat 500 or less gives 0, and
		// heat 1200 is clamped to 1. A melting point of 0 skips this entirely and so avoids
		// dividing by zero.
		if (stack.has(CursedDataComponents.THERMAL.get()) && definition.meltingPoint != 0D) {
			double value = (CytavoFuelItem.data(stack).heat() - definition.meltingPoint/2D)/(definition.meltingPoint/2D);
			if (value > 0D) opacity = (float)Math.min(value,1D);
		}
		float x = 0F;
		float y = 0F;
		// The shake is seeded with the current game time, so every render within the same time
		// step gets the same Gaussian offsets, with a standard deviation of 0.025.
		if (definition == CytavoFuelDefinition.DGOMEGA && (!context.firstPerson() || HandPass.local(context,owner))) {
			RandomSource random = RandomSource.create(GameTime.now());
			x = (float)(random.nextGaussian()*0.025D);
			y = (float)(random.nextGaussian()*0.025D);
		}
		return new Argument(fuel,opacity,context == ItemDisplayContext.GUI,definition.function.contains("balefire"),x,y,CytavoFuelRenderTypes.heatCull(context),inventoryGui);
	}

	@Override
	public @Nullable Argument extractArgument(ItemStack stack) { return argument(stack,ItemDisplayContext.NONE,null); }

	@Override
	public void submit(@Nullable Argument argument,PoseStack pose,SubmitNodeCollector collector,int light,int overlay,boolean foil,int outline) {
		Argument draw = Objects.requireNonNull(argument);
		// Fuel, casing and glow use ascending orders so the body draws before the casing that
		// encloses it and the glow draws last; the render type also depends on whether this is the
		// Retained subclass.
		if (draw.fuel != null) collector.order(0).submitCustomGeometry(pose,
			CytavoFuelRenderTypes.body(draw.fuel.atlas,draw.inventoryGui,this instanceof Retained),
			(p,b) -> draw.fuel.mesh.emit(p,b,light,0xFFFFFFFF,true));
		collector.order(1).submitCustomGeometry(pose,
			CytavoFuelRenderTypes.body(casing.atlas,draw.inventoryGui,this instanceof Retained),
			(p,b) -> casing.mesh.emit(p,b,light,0xFFFFFFFF,true));
		if (draw.opacity > 0F) {
			TextureAtlasSprite sprite = draw.balefire ? baleHeat : heat;
			// The glow plane sits just in front of the casing: 0.53125 - 0.9/64 + 0.065 ≈ 0.582
			// for the normal variant and ≈ 0.051 for the special one.
			float z = (float)((special ? 0D : 0.53125D)-(0.9D/64D)+0.065F);
			collector.order(2).submitCustomGeometry(pose,CytavoFuelRenderTypes.heat(sprite.atlasLocation(),draw.opacity,draw.heatCull),(p,b) -> {
				// Unit quad facing +z whose V runs opposite to y, so y = 0 samples the bottom of
				// the sprite.
				Vertices.emit(b,p,0F,0F,z,0xFFFFFFFF,sprite.getU(0F),sprite.getV(1F),OverlayTexture.NO_OVERLAY,light,0F,0F,1F);
				Vertices.emit(b,p,1F,0F,z,0xFFFFFFFF,sprite.getU(1F),sprite.getV(1F),OverlayTexture.NO_OVERLAY,light,0F,0F,1F);
				Vertices.emit(b,p,1F,1F,z,0xFFFFFFFF,sprite.getU(1F),sprite.getV(0F),OverlayTexture.NO_OVERLAY,light,0F,0F,1F);
				Vertices.emit(b,p,0F,1F,z,0xFFFFFFFF,sprite.getU(0F),sprite.getV(0F),OverlayTexture.NO_OVERLAY,light,0F,0F,1F);
			});
		}
	}

	/**
	 * Reports the eight corners of a box spanning the unit square in x and y, with a z range from
	 * the casing's back to the glow plane.
	 */
	public void getExtents(Consumer<Vector3fc> output) {
		float low = special ? -0.0625F : 0.46875F;
		float high = (float)((special ? 0D : 0.53125D)-(0.9D/64D)+0.065F);
		for (int x = 0; x < 2; x++) for (int y = 0; y < 2; y++) for (int z = 0; z < 2; z++)
			output.accept(new Vector3f(x,y,z == 0 ? low : high));
	}

	static void registerWarmupVariants() {
		ShaderWarmupRegistry.register(ColdVisual.alphaReplace().variant());
	}

	static final class Retained extends CytavoFuelRenderer implements ItemVisuals.Factory<Argument> {
		Retained(Draw casing,TextureAtlasSprite heat,TextureAtlasSprite baleHeat) { super(casing,heat,baleHeat,false); }
		@Override
		public ItemStackVisual createVisual(VisualizationContext ctx,@Nullable Argument argument,ItemStack stack,ItemDisplayContext context,@Nullable ItemOwner owner) {
			if (((CytavoFuelItem)stack.getItem()).definition.meltingPoint != 0D)
				throw new IllegalStateException("Destination-color fuel cohort cannot be retained: "+stack);
			Argument draw = Objects.requireNonNull(argument);
			if (draw.inventoryGui)
				throw new IllegalArgumentException("Inventory fuel is owned by the native GUI compositor");
			return new ColdVisual(ctx,draw.fuel,super.casing);
		}
	}

	private static final class ColdVisual extends HbmItemVisual {
		private final TransformedInstance item;
		/**
		 * Builds one model from the two meshes, each with an alpha-replace translucent cutout
		 * material bound to that mesh's atlas.
		 */
		ColdVisual(VisualizationContext ctx,Draw fuel,Draw casing) {
			super(ctx);
			List<Model.ConfiguredMesh> meshes = new ArrayList<>(2);
			meshes.add(new Model.ConfiguredMesh(alphaReplace(fuel.atlas),PackedQuadMesh.of(fuel.mesh,true)));
			meshes.add(new Model.ConfiguredMesh(alphaReplace(casing.atlas),PackedQuadMesh.of(casing.mesh,true)));
			item = transformed(new SimpleModel(meshes));
		}
		private static Material alphaReplace(Identifier atlas) { return alphaReplace().texture(atlas).build(); }
		private static SimpleMaterial.Builder alphaReplace() {
			return ItemMaterials.cutoutBuilder(true).transparency(Transparency.TRANSLUCENT_ALPHA_REPLACE);
		}
		/**
		 * Always reports success, so the same visual is kept for any stack.
		 */
		public boolean update(ItemStack stack) { return true; }
		/**
		 * Rewrites the instance transform each frame from the supplied pose, with white tint and
		 * no overlay.
		 */
		protected void frame(Matrix4fc pose,int light,int overlay,float partialTick) {
			write(item,pose,0xFFFFFFFF,light,OverlayTexture.NO_OVERLAY);
		}
	}
}

/*
 * Renders an item that shows a fluid's colour as four pulsing translucent bands, and its four
 * hazard ratings as single coloured cells, over a baked body model. Baking loads the body quads
 * and wraps a Draw in a DynamicSpecialWrapper, which turns each stack into an Argument holding its
 * fluid and display context. Draw then either submits the bands, rating cells and body through
 * vanilla's submit path, or creates a Visual that builds the same geometry as Flywheel instances
 * and recolours them each frame. Both paths share the BANDS and CELLS tables and the alpha, color,
 * rating and uv helpers, so a layout change reaches both.
 */
package com.cytavo.client.render;

import com.hbm.api.fluidmk2.FluidPipeTintData;
import com.hbm.client.render.DynamicSpecialWrapper;
import com.hbm.client.render.RenderTextures;
import com.hbm.client.render.flywheel.HbmItemVisual;
import com.hbm.client.render.flywheel.ItemVisuals;
import com.hbm.client.render.flywheel.PackedQuadMesh;
import com.hbm.inventory.fluid.HazardSymbol;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.render.util.Vertices;
import com.hbm.util.GameTime;
import com.cytavo.items.machine.FuzzyIdentifierItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.serialization.MapCodec;

import dev.engine_room.flywheel.api.material.CardinalLightingMode;
import dev.engine_room.flywheel.api.material.Material;
import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.api.material.WriteMask;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.ItemStackVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.material.CutoutShaders;
import dev.engine_room.flywheel.lib.material.Materials;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.model.ModelUtil;
import dev.engine_room.flywheel.lib.model.SimpleModel;
import dev.engine_room.flywheel.lib.model.SingleMeshModel;
import dev.engine_room.flywheel.lib.model.baked.BakedModelBufferer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.ItemQuads;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public record FuzzyItemModel(Identifier base) implements ItemModel.Unbaked {
	public static final Identifier TYPE = Identifier.parse("cytavo:fuzzy_identifier");
	public static final Identifier BODY = Identifier.parse("cytavo:fuzzy_identifier_body");
	public static final Identifier BODY_MODEL = Identifier.parse("cytavo:item/fuzzy_identifier");
	public static final MapCodec<FuzzyItemModel> MAP_CODEC = Identifier.CODEC.fieldOf("base").xmap(
		FuzzyItemModel::new,FuzzyItemModel::base);
	/**
	 * Each row is one band's pixel rectangle as {x0,x1,y0,y1} on the 16-pixel grid, and the row
	 * index is the band number that alpha shifts by 15 ms per step.
	 */
	private static final int[][] BANDS = {{9,13,14,15},{5,13,13,14},{7,13,12,13},{8,10,11,12}};
	/**
	 * Each row is the {x,y} pixel corner of one 1x1 rating cell, and the row index is the cell
	 * number that rating maps to flame, health, reactivity and symbol.
	 */
	private static final int[][] CELLS = {{4,10},{3,9},{5,9},{4,8}};

	/**
	 * Per-stack render input: the fluid read from the stack and the display context it is drawn
	 * in.
	 */
	public record Argument(Fluid fluid,ItemDisplayContext display) {
	}

	@Override
	public void resolveDependencies(ResolvableModel.Resolver resolver) {
		// Marks both models that bake reads: base for the wrapper's properties and BODY_MODEL for
		// the body quads.
		resolver.markDependency(base);
		resolver.markDependency(BODY_MODEL);
	}

	@Override
	public ItemModel bake(ItemModel.BakingContext context,Matrix4fc transformation) {
		var baker = context.blockModelBaker();
		var model = baker.getModel(BODY_MODEL);
		// Bakes the body model's own geometry with no rotation, and List.copyOf below keeps the
		// quads as one unmodifiable list shared by every draw.
		List<BakedQuad> body = model.bakeTopGeometry(model.getTopTextureSlots(),baker,BlockModelRotation.IDENTITY).getAll();
		// The lambda builds the Argument per stack and keeps the real display context, whereas
		// Draw.extractArgument always uses NONE.
		return new DynamicSpecialWrapper(
			new Draw(List.copyOf(body)),
			(stack,display,owner) -> new Argument(FuzzyIdentifierItem.fluid(stack),display),
			true,
			DynamicSpecialWrapper.properties(context,base),
			FuzzyItemFrames.local(),
			transformation
		);
	}

	@Override
	public MapCodec<? extends ItemModel.Unbaked> type() {
		return MAP_CODEC;
	}

	// Pulsing band opacity, each band phase-shifted by 15 ms
	public static float alpha(double millis,int band) {
		// floorMod keeps the phase in 0..99 even when millis is below band*15, so phase runs from
		// 0 to 0.495 and alpha falls from 1 to about 0.51 every 100 ms; for example, millis 1090
		// with band 0 gives phase 0.45 and alpha 0.595.
		float phase = Math.floorMod((long)Math.floor(millis)-band*15,100)/200F;
		return 1F-phase*phase*2F;
	}

	public static int color(Fluid fluid) {
		var property = NTMFluidProperties.get(fluid);
		// Uses the NTM property colour and falls back to the pipe tint only when the fluid has no
		// properties.
		return property == null ? FluidPipeTintData.colorFor(fluid) : property.colorARGB();
	}

	public static int rating(Fluid fluid,int cell) {
		var property = NTMFluidProperties.get(fluid);
		if (property == null)
			return 0xFF000000;
		// NFPA ratings are divided by 4, so a rating of 4 gives full intensity, while the symbol
		// cell is all or nothing.
		float value = switch (cell) {
			case 0 -> property.nfpaFlame()/4F;
			case 1 -> property.nfpaHealth()/4F;
			case 2 -> property.nfpaReact()/4F;
			case 3 -> property.symbol() == HazardSymbol.NONE ? 0F : 1F;
			default -> throw new IllegalArgumentException("Unknown fuzzy rating cell "+cell);
		};
		// The 0.65 power brightens low ratings: a rating of 2 gives 0.5^0.65 ≈ 0.637 and a channel
		// of 162, and the clamp holds any rating above 4 at 255.
		int channel = Math.clamp((int)(255F*(float)Math.pow(value,0.65D)),0,255);
		// Cell 0 is red, cell 1 blue, cell 2 yellow and cell 3 black or white, and this default
		// can't be reached because the first switch already rejects other cells.
		int rgb = switch (cell) {
			case 0 -> channel << 16;
			case 1 -> channel;
			case 2 -> channel << 16 | channel << 8;
			case 3 -> channel << 16 | channel << 8 | channel;
			default -> throw new IllegalStateException();
		};
		return 0xFF000000 | rgb;
	}

	private static float uv(int pixel) {
		// Turns a pixel edge into the fraction passed to the sprite's getU/getV; for example,
		// pixel 9 gives 0.34375 and pixel 13 gives 0.71875.
		return (pixel*1.5F-8F)/16F;
	}

	private static void nativeQuad(
		VertexConsumer vertices,
		PoseStack.Pose pose,
		int x0,int x1,int y0,int y1,
		float front,float back,
		int color,
		float u0,float u1,float v0,float v1
	) {
		// The corners run (x0,y0), (x1,y0), (x1,y1), (x0,y1) in block units, with UVs matched
		// corner for corner.
		float[] x = {x0/16F,x1/16F,x1/16F,x0/16F},
			y = {y0/16F,y0/16F,y1/16F,y1/16F},
			u = {u0,u1,u1,u0},
			v = {v0,v0,v1,v1};
		for (int i = 0; i < 4; i++)
			Vertices.emit(vertices,pose,x[i],y[i],front,color,u[i],v[i],0,0F,0F,1F);
		// The back face sends the corners again in 1,0,3,2 order with a -Z normal, so its winding
		// is reversed and it still shows from behind under backface culling.
		for (int i : new int[]{1,0,3,2})
			Vertices.emit(vertices,pose,x[i],y[i],back,color,u[i],v[i],0,0F,0F,-1F);
	}

	private static PackedQuadMesh quad(
		int x0,int x1,int y0,int y1,
		float front,float back,
		float u0,float u1,float v0,float v1
	) {
		// Sized for two quads: the front face and its reversed back face.
		var mesh = PackedQuadMesh.builder(2);
		float[] x = {x0/16F,x1/16F,x1/16F,x0/16F},
			y = {y0/16F,y0/16F,y1/16F,y1/16F},
			u = {u0,u1,u1,u0},
			v = {v0,v0,v1,v1};
		mesh.normal(0F,0F,1F);
		for (int i = 0; i < 4; i++)
			mesh.vertex(x[i],y[i],front,u[i],v[i],-1);
		mesh.normal(0F,0F,-1F);
		for (int i : new int[]{1,0,3,2})
			mesh.vertex(x[i],y[i],back,u[i],v[i],-1);
		return mesh.build();
	}

	/**
	 * Acts as both the vanilla special-model renderer and the Flywheel visual factory for this
	 * item, and itemQuads is the body split once at construction for submitItem.
	 */
	private record Draw(
		List<BakedQuad> body,
		ItemQuads itemQuads
	) implements SpecialModelRenderer<Argument>, ItemVisuals.Factory<Argument> {
		private Draw(List<BakedQuad> body) {
			this(body,ItemQuads.split(body));
		}

		@Override
		public @Nullable Argument extractArgument(ItemStack stack) {
			// Always uses ItemDisplayContext.NONE; the Argument that knows the display comes from
			// the lambda in bake.
			return new Argument(FuzzyIdentifierItem.fluid(stack),ItemDisplayContext.NONE);
		}

		@Override
		public void submit(
			@Nullable Argument argument,
			PoseStack pose,
			SubmitNodeCollector collector,
			int light,
			int overlay,
			boolean foil,
			int outline
		) {
			var fluid = argument.fluid;
			// A null sprite skips only the fluid bands, while the rating cells and body still
			// draw.
			var sprite = CursedNativeFluidDisplay.still(fluid);
			// Read once, so all four bands in this submit share the same time.
			double time = GameTime.now();
			if (sprite != null) {
				int rgb = color(fluid) & 0xFFFFFF;
				collector.submitCustomGeometry(pose,FuzzyRenderTypes.FLUID,(frame,vertices) -> {
					for (int band = 0; band < 4; band++) {
						int[] rect = BANDS[band];
						// Band alpha goes in the top byte over the fluid RGB; for example, an
						// alpha of 0.595 gives 151 (0x97).
						int argb = (int)(alpha(time,band)*255F) << 24 | rgb;
						nativeQuad(vertices,frame,rect[0],rect[1],rect[2],rect[3],0.5F,0.5F,argb,
							sprite.getU(uv(rect[0])),sprite.getU(uv(rect[1])),
							sprite.getV(uv(rect[2])),sprite.getV(uv(rect[3])));
					}
				});
			}
			collector.submitCustomGeometry(pose,FuzzyRenderTypes.RATING,(frame,vertices) -> {
				for (int cell = 0; cell < 4; cell++) {
					int[] xy = CELLS[cell];
					// Each cell is a 1x1 pixel square spanning z 0.46875 to 0.53125, half a pixel
					// on either side of the bands at 0.5, with zero UVs on the white texture.
					nativeQuad(vertices,frame,xy[0],xy[0]+1,xy[1],xy[1]+1,
						0.53125F,0.46875F,rating(fluid,cell),0F,0F,0F,0F);
				}
			});
			// The body goes through vanilla item submission, with the foil flag mapped to the
			// standard glint or none.
			collector.submitItem(
				pose,
				argument.display,
				light,
				overlay,
				outline,
				new int[0],
				itemQuads,
				foil ? ItemStackRenderState.FoilType.STANDARD
					: ItemStackRenderState.FoilType.NONE
			);
		}

		@Override
		public void getExtents(Consumer<Vector3fc> output) {
			for (var quad : body)
				for (int vertex = 0; vertex < 4; vertex++)
					output.accept(quad.position(vertex));
			// Adds each rating cell's opposite corners so the extents cover the half pixel the
			// cells stick out past z 0.5.
			for (int[] xy : CELLS) {
				output.accept(new Vector3f(xy[0]/16F,xy[1]/16F,0.46875F));
				output.accept(new Vector3f((xy[0]+1)/16F,(xy[1]+1)/16F,0.53125F));
			}
		}

		@Override
		public ItemStackVisual createVisual(
			VisualizationContext context,
			@Nullable Argument argument,
			ItemStack stack,
			ItemDisplayContext display,
			@Nullable ItemOwner owner
		) {
			return new Visual(context,argument.fluid,stack,display,owner);
		}
	}

	/**
	 * Flywheel counterpart of Draw.submit: builds the band, rating and body instances once and
	 * recolours them every frame.
	 */
	private static final class Visual extends HbmItemVisual {
		private final Fluid fluid;
		private final int rgb;
		private final TransformedInstance[] bands;
		private final TransformedInstance[] ratings = new TransformedInstance[4];
		private final TransformedInstance body;

		Visual(
			VisualizationContext context,
			Fluid fluid,
			ItemStack stack,
			ItemDisplayContext display,
			@Nullable ItemOwner owner
		) {
			super(context);
			this.fluid = fluid;
			rgb = color(fluid) & 0xFFFFFF;
			var sprite = CursedNativeFluidDisplay.still(fluid);
			// With no sprite the array is empty, so the band loop in frame does nothing.
			bands = new TransformedInstance[sprite == null ? 0 : 4];
			if (sprite != null) {
				// Bands use additive blending on the sprite's own atlas.
				var material = unlit(sprite.atlasLocation(),true);
				for (int band = 0; band < 4; band++) {
					int[] rect = BANDS[band];
					bands[band] = transformed(new SingleMeshModel(quad(rect[0],rect[1],rect[2],rect[3],
						0.5F,0.5F,
						sprite.getU(uv(rect[0])),sprite.getU(uv(rect[1])),
						sprite.getV(uv(rect[2])),sprite.getV(uv(rect[3]))
					),material));
				}
			}
			var white = unlit(RenderTextures.WHITE,false);
			for (int cell = 0; cell < 4; cell++) {
				int[] xy = CELLS[cell];
				ratings[cell] = transformed(new SingleMeshModel(quad(xy[0],xy[0]+1,xy[1],xy[1]+1,
					0.53125F,0.46875F,0F,0F,0F,0F),white));
			}
			// The copy's ITEM_MODEL points at BODY so the bufferer resolves the body model, and
			// the caller's stack stays unchanged.
			var copied = stack.copy();
			copied.set(DataComponents.ITEM_MODEL,BODY);
			// A null result throws with this message and stops visual creation.
			var meshes = Objects.requireNonNull(BakedModelBufferer.INSTANCE.bufferItemInVisualFrame(
				copied,
				display,
				owner,
				0
			),"Fuzzy item body must resolve to vanilla quads");
			var configured = new ArrayList<Model.ConfiguredMesh>();
			// Each buffered mesh gets the item material for its layer, and with foil a second
			// GLINT mesh is added over the same geometry.
			meshes.meshes().forEach((key,mesh) -> {
				var material = Objects.requireNonNull(
					ModelUtil.getItemMaterial(key.layer(),key.blocksAtlas()),
					"Fuzzy body has an unsupported item layer"
				);
				configured.add(new Model.ConfiguredMesh(material,mesh));
				if (meshes.foil()) configured.add(new Model.ConfiguredMesh(Materials.GLINT,mesh));
			});
			body = transformed(new SimpleModel(configured));
		}

		private static Material unlit(Identifier texture,boolean additive) {
			var builder = SimpleMaterial.builder()
				.texture(texture)
				.mipmap(true)
				.cutout(CutoutShaders.ONE_TENTH)
				.useLight(false)
				.useOverlay(false)
				.ambientOcclusion(false)
				.cardinalLightingMode(CardinalLightingMode.OFF)
				.backfaceCulling(true);
			// Additive bands write colour only, not depth, so overlapping bands add together
			// without hiding one another.
			if (additive)
				builder.transparency(Transparency.ORDER_INDEPENDENT_ADDITIVE).writeMask(WriteMask.COLOR);
			return builder.build();
		}


		@Override
		protected void frame(Matrix4fc pose,int light,int overlay,float partial) {
			// Colours are worked out again every frame: the bands pulse with time and the ratings
			// are read again from the fluid.
			double time = GameTime.now();
			for (int band = 0; band < bands.length; band++)
				write(bands[band],pose,(int)(alpha(time,band)*255F) << 24 | rgb,light,overlay);
			for (int cell = 0; cell < 4; cell++)
				write(ratings[cell],pose,rating(fluid,cell),light,overlay);
			write(body,pose,0xFFFFFFFF,light,overlay);
		}
	}
}

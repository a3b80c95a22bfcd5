/*
 * Item model for the pipe item that draws the pipe mesh's four arm parts, with textures chosen by
 * the style stored in the stack's block-state component. Baking wraps one Draw object in
 * DynamicSpecialWrapper together with the poses from FFPipeItemFrames. Draw serves both as the
 * immediate renderer, which submits each part twice with the base and then the overlay texture,
 * and as the factory for a Flywheel Visual that keeps one instance per part and pass. In both
 * paths a style value picks the entry at that index of BASES and OVERLAYS.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.DynamicSpecialWrapper;
import com.hbm.client.render.flywheel.HbmItemVisual;
import com.hbm.client.render.flywheel.ItemMaterials;
import com.hbm.client.render.flywheel.ItemVisuals;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.blocks.network.FFDuctStandardBlock;
import com.cytavo.client.model.FFPipeModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import dev.engine_room.flywheel.api.visual.ItemStackVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;

import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public record FFPipeItemModel(Identifier base) implements ItemModel.Unbaked {
	public static final Identifier TYPE = Identifier.parse("cytavo:ff_pipe");
	public static final MapCodec<FFPipeItemModel> MAP_CODEC = Identifier.CODEC.fieldOf("base").xmap(FFPipeItemModel::new,FFPipeItemModel::base);
	/**
	 * Indexed by style; OVERLAYS must have the same length, since Draw sizes its tables from BASES
	 * and reads OVERLAYS at each of those indices.
	 */
	public static final String[] BASES = new String[] { "hbm:block/fluid_pipe","cytavo:models/cytavo/lftr/pipe_silver","hbm:block/fluid_pipe_colored" };
	public static final String[] OVERLAYS = new String[] { "hbm:block/fluid_pipe_overlay","cytavo:models/cytavo/lftr/pipe_silver_overlay","cytavo:models/cytavo/lftr/pipe_colored_overlay" };

	/**
	 * Turns a sprite name into its texture file, e.g. hbm:block/fluid_pipe becomes
	 * hbm:textures/block/fluid_pipe.png.
	 */
	private static Identifier texture(String sprite) {
		Identifier id = Identifier.parse(sprite);
		return id.withPath(path -> "textures/"+path+".png");
	}

	public static int style(ItemStack stack) {
		// A stack without a block-state component counts as style 0; if the stored properties give
		// no STYLE value, requireNonNull throws with the message.
		return Objects.requireNonNull(stack.getOrDefault(DataComponents.BLOCK_STATE,BlockItemStateProperties.EMPTY.with(FFDuctStandardBlock.STYLE,0)).get(FFDuctStandardBlock.STYLE),"FF pipe item has an invalid style");
	}

	@Override
	public void resolveDependencies(ResolvableModel.Resolver resolver) { resolver.markDependency(base); }

	@Override
	public ItemModel bake(ItemModel.BakingContext context,Matrix4fc transformation) {
		// The lambda yields the same style value that Draw.extractArgument returns for a stack.
		return new DynamicSpecialWrapper<>(
			new Draw(Meshes.load(FFPipeModel.MESH)),
			(stack,display,owner) -> style(stack),false,
			DynamicSpecialWrapper.properties(context,base),
			FFPipeItemFrames.local(),transformation
		);
	}

	@Override
	public MapCodec<? extends ItemModel.Unbaked> type() { return MAP_CODEC; }

	private static final class Draw implements SpecialModelRenderer<Integer>,ItemVisuals.Factory<Integer> {
		private final HFRWavefrontObject mesh;
		private final int[] parts;
		/**
		 * The second index is the pass: 0 for the base texture, 1 for the overlay.
		 */
		private final Identifier[][] textures = new Identifier[BASES.length][2];
		private final RenderType[][] types = new RenderType[BASES.length][2];
		private final float[] bounds;

		Draw(HFRWavefrontObject mesh) {
			this.mesh = mesh;
			// The order of these names fixes the order in which submit and Visual walk the parts.
			parts = mesh.partIds(List.of("pX","nX","pZ","nZ"));
			// Six floats, read by getExtents as minimum X, Y, Z at indices 0 to 2 and maximum X,
			// Y, Z at 3 to 5.
			bounds = mesh.boundsOfParts(parts);
			for (int style = 0; style < BASES.length; style++) {
				textures[style][0] = texture(BASES[style]);
				textures[style][1] = texture(OVERLAYS[style]);
				for (int pass = 0; pass < 2; pass++) types[style][pass] = RenderTypes.entityCutoutCull(textures[style][pass]);
			}
		}

		@Override
		public Integer extractArgument(ItemStack stack) { return style(stack); }

		@Override
		public void submit(@Nullable Integer style,PoseStack pose,SubmitNodeCollector collector,int light,int overlay,boolean foil,int outline) {
			// A null argument falls back to style 0, as createVisual does.
			int index = style == null ? 0 : style;
			for (int part : parts) {
				for (int pass = 0; pass < 2; pass++) {
					// Each part goes out twice with the same geometry, once with each pass's
					// render type.
					collector.submitCustomGeometry(pose,types[index][pass],(frame,vertices)->
						mesh.renderPart(frame,vertices,light,-1,part));
				}
			}
		}

		@Override
		public void getExtents(Consumer<Vector3fc> output) {
			// Emits the eight corners of the bounding box; each loop bit picks minimum or maximum,
			// e.g. x=1, y=0, z=1 gives (bounds[3], bounds[1], bounds[5]).
			for (int x = 0; x < 2; x++) for (int y = 0; y < 2; y++) for (int z = 0; z < 2; z++)
				output.accept(new Vector3f(bounds[x*3],bounds[y*3+1],bounds[z*3+2]));
		}

		@Override
		public ItemStackVisual createVisual(VisualizationContext context,@Nullable Integer style,ItemStack stack,ItemDisplayContext display,@Nullable ItemOwner owner) {
			return new Visual(context,this,style == null ? 0 : style);
		}
	}

	private static final class Visual extends HbmItemVisual {
		private final TransformedInstance[] parts;

		Visual(VisualizationContext context,Draw draw,int style) {
			super(context);
			// Instances are stored part by part with the pass inside, at i*2+pass, so four parts
			// give eight instances and the overlay of the third part sits at index 5.
			parts = new TransformedInstance[draw.parts.length*2];
			for (int i = 0; i < draw.parts.length; i++) {
				for (int pass = 0; pass < 2; pass++)
					parts[i*2+pass] = transformed(ItemMaterials.part(draw.mesh,draw.parts[i],
						ItemMaterials.cutout(draw.textures[style][pass],true)));
			}
		}

		@Override
		protected void frame(Matrix4fc pose,int light,int overlay,float partial) {
			// Every instance gets the same pose, light and overlay each frame.
			for (TransformedInstance part : parts) write(part,pose,-1,light,overlay);
		}
	}
}

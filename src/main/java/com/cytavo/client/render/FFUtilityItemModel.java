/*
 * Item model for the pump and converter items: the codec reads a base model id and a pump flag,
 * and baking loads the matching mesh, flat-shades it, checks its parts and wraps a Draw in
 * DynamicSpecialWrapper with poses from CytavoItemFrames. Draw keeps parallel arrays in which
 * entry i draws part parts[i] with texture textures[i], so the body part appears twice, once with
 * the box and once with the arrow texture. The immediate renderer and the Flywheel Visual walk the
 * same entries in the same order, and neither depends on the stack.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.DynamicSpecialWrapper;
import com.hbm.client.render.flywheel.HbmItemVisual;
import com.hbm.client.render.flywheel.ItemMaterials;
import com.hbm.client.render.flywheel.ItemVisuals;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.client.model.FFUtilityModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.engine_room.flywheel.api.visual.ItemStackVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

// Item model for the FF pump and converter, drawn from their flat-shaded meshes part by part.
public record FFUtilityItemModel(Identifier base,boolean pump) implements ItemModel.Unbaked {
	public static final Identifier TYPE = Identifier.parse("cytavo:ff_utility");
	public static final MapCodec<FFUtilityItemModel> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
		Identifier.CODEC.fieldOf("base").forGetter(FFUtilityItemModel::base),
		Codec.BOOL.fieldOf("pump").forGetter(FFUtilityItemModel::pump)
	).apply(i,FFUtilityItemModel::new));
	/**
	 * Texture of the pZ port part in both meshes.
	 */
	static final Identifier FF = Identifier.parse("cytavo:textures/models/cytavo/lftr/pipe_silver.png");
	/**
	 * Texture of the converter's nZ port.
	 */
	static final Identifier NTMF = Identifier.parse("hbm:textures/block/fluid_pipe_silver.png");
	static final Identifier BOX = Identifier.parse("cytavo:textures/models/cytavo/lftr/pipe_converter.png");
	static final Identifier ARROW = Identifier.parse("cytavo:textures/models/cytavo/lftr/pipe_converter_arrow.png");

	@Override
	public void resolveDependencies(ResolvableModel.Resolver resolver) { resolver.markDependency(base); }

	@Override
	public ItemModel bake(ItemModel.BakingContext context,Matrix4fc transformation) {
		HFRWavefrontObject mesh = Meshes.flatShaded(Meshes.load(pump ? FFUtilityModel.PUMP : FFUtilityModel.CONVERTER));
		// Runs before Draw looks up the parts by name, with the pump flag choosing which part set
		// is checked.
		FFUtilityModel.requireParts(mesh,pump);
		// Stacks carry no argument, so every stack of this model renders the same.
		return new DynamicSpecialWrapper<>(
			new Draw(mesh,pump),(stack,display,owner) -> null,false,
			DynamicSpecialWrapper.properties(context,base),
			CytavoItemFrames.local(1.5,0.175,new Matrix4f().scaling(0.5F)),transformation
		);
	}

	@Override
	public MapCodec<? extends ItemModel.Unbaked> type() { return MAP_CODEC; }

	private static final class Draw implements SpecialModelRenderer<Void>,ItemVisuals.Factory<Void> {
		private final HFRWavefrontObject mesh;
		private final int[] parts;
		/**
		 * textures and types are parallel to parts and must keep its length, since submit and
		 * Visual index all three with the same i.
		 */
		private final Identifier[] textures;
		private final RenderType[] types;
		private final float[] bounds;

		// Converter: FF port on pZ, NTMF port on nZ, then the cube with the box and arrow textures.
		Draw(HFRWavefrontObject mesh,boolean pump) {
			this.mesh = mesh;
			int ff = mesh.partId("pZ");
			int body = mesh.partId(pump ? "Cylinder" : "Cube");
			// Pump: FF port, then the cylinder with the box and arrow textures.
			parts = pump ? new int[] { ff,body,body } : new int[] { ff,mesh.partId("nZ"),body,body };
			textures = pump ? new Identifier[] { FF,BOX,ARROW } : new Identifier[] { FF,NTMF,BOX,ARROW };
			types = new RenderType[textures.length];
			for (int i = 0; i < textures.length; i++) types[i] = RenderTypes.entityCutoutCull(textures[i]);
			// Bounds are taken over every listed part, ports and body together.
			bounds = mesh.boundsOfParts(parts);
		}

		@Override
		public @Nullable Void extractArgument(ItemStack stack) { return null; }

		@Override
		public void submit(@Nullable Void argument,PoseStack pose,SubmitNodeCollector collector,int light,int overlay,boolean foil,int outline) {
			for (int i = 0; i < parts.length; i++) {
				int part = parts[i];
				// Entry i pairs parts[i] with types[i]; for the pump, i = 2 draws the Cylinder
				// part with the arrow texture.
				collector.submitCustomGeometry(pose,types[i],(frame,vertices)->
					mesh.renderPart(frame,vertices,light,-1,part));
			}
		}

		@Override
		public void getExtents(Consumer<Vector3fc> output) {
			// Same eight-corner walk as the pipe model: each loop bit chooses the minimum or
			// maximum coordinate.
			for (int x = 0; x < 2; x++) for (int y = 0; y < 2; y++) for (int z = 0; z < 2; z++)
				output.accept(new Vector3f(bounds[x*3],bounds[y*3+1],bounds[z*3+2]));
		}

		@Override
		public ItemStackVisual createVisual(VisualizationContext context,@Nullable Void argument,ItemStack stack,ItemDisplayContext display,@Nullable ItemOwner owner) {
			// The argument, stack and display are unused, so every visual of this model is alike.
			return new Visual(context,this);
		}
	}

	private static final class Visual extends HbmItemVisual {
		private final TransformedInstance[] parts;

		Visual(VisualizationContext context,Draw draw) {
			super(context);
			// One instance per entry, with no pass doubling: three for the pump and four for the
			// converter.
			parts = new TransformedInstance[draw.parts.length];
			for (int i = 0; i < parts.length; i++) {
				parts[i] = transformed(ItemMaterials.part(draw.mesh,draw.parts[i],
					ItemMaterials.cutout(draw.textures[i],true)));
			}
		}

		@Override
		protected void frame(Matrix4fc pose,int light,int overlay,float partial) {
			// All instances share the frame's pose, light and overlay.
			for (TransformedInstance part : parts) write(part,pose,-1,light,overlay);
		}
	}
}

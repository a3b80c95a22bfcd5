/*
 * Item model for the mixing vat, decoded from a single base identifier. Baking builds two mesh
 * renderers from the shared vat OBJ: the Body and Frame groups with the vat texture, and the
 * Spinner group with the blade texture. It then checks the mesh groups and wraps both renderers in
 * one Draw inside DynamicSpecialWrapper. Draw forwards submit and extents to both renderers, and
 * for Flywheel it builds a Visual that passes each lifecycle call to two MeshItemVisuals. The
 * Fluid group is not among the drawn groups.
 */
package com.cytavo.client.render;

import com.hbm.client.render.DynamicSpecialWrapper;
import com.hbm.client.render.MeshItemRenderer;
import com.hbm.client.render.flywheel.ItemVisuals;
import com.hbm.client.render.flywheel.MeshItemVisual;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import dev.engine_room.flywheel.api.visual.ItemStackVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemModel;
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

public record MixingVatItemModel(Identifier base) implements ItemModel.Unbaked {
	public static final MapCodec<MixingVatItemModel> MAP_CODEC = Identifier.CODEC.fieldOf("base").xmap(MixingVatItemModel::new,MixingVatItemModel::base);

	@Override
	public void resolveDependencies(ResolvableModel.Resolver resolver) {
		// The base model is marked as a dependency so its properties are available when bake reads
		// them.
		resolver.markDependency(this.base);
	}

	@Override
	public ItemModel bake(ItemModel.BakingContext context, Matrix4fc local) {
		final var body = this.renderer(context,local,List.of("Body","Frame"),MixingVatMeshes.TEXTURE);
		final var spinner = this.renderer(context,local,List.of("Spinner"),MixingVatMeshes.BLADE);
		MixingVatMeshes.requireGroups(body.mesh());
		// requireGroups throws IllegalStateException during baking unless the OBJ has exactly the
		// four expected groups. The lambda supplies null as the dynamic argument, and the frames
		// come from CytavoItemFrames.local with a half-scale matrix.
		return new DynamicSpecialWrapper<>(new Draw(body,spinner),(stack,level,owner) -> null,false,DynamicSpecialWrapper.properties(context,this.base),CytavoItemFrames.local(5,-7/100d,new Matrix4f().scaling(1f/2f)),local);
	}

	private MeshItemRenderer renderer(ItemModel.BakingContext context,Matrix4fc local,List<String> groups,Identifier texture) {
		// Each group becomes a Draw with a zero offset vector, and all of them go into one draw
		// list paired with the single texture.
		final var draws = groups.stream().map(group -> new MeshItemRenderer.Draw(group,new Vector3f())).toList();
		final var unbaked = new MeshItemRenderer.Unbaked(this.base,MixingVatMeshes.MESH,true,false,true,Optional.empty(),List.of(draws),List.of(texture),
				Optional.empty(),Optional.empty(),Optional.empty());
		// Both casts require MeshItemRenderer.Unbaked to bake into a DynamicSpecialWrapper that
		// holds a MeshItemRenderer; anything else throws ClassCastException.
		return (MeshItemRenderer)((DynamicSpecialWrapper<?>)unbaked.bake(context,local)).renderer();
	}

	@Override
	public MapCodec<? extends ItemModel.Unbaked> type() {
		return MAP_CODEC;
	}

	private record Draw(MeshItemRenderer body,MeshItemRenderer spinner) implements SpecialModelRenderer<Void>, ItemVisuals.Factory<Void> {
		@Override
		public @Nullable Void extractArgument(ItemStack stack) {
			return null;
		}

		@Override
		public void submit(@Nullable Void context,PoseStack pose,SubmitNodeCollector collector,int light,int overlay,boolean foil,int color) {
			// The body is submitted before the spinner; extents are gathered in the same order.
			this.body.submit(null,pose,collector,light,overlay,foil,color);
			this.spinner.submit(null,pose,collector,light,overlay,foil,color);
		}

		@Override
		public void getExtents(Consumer<Vector3fc> acceptor) {
			this.body.getExtents(acceptor);
			this.spinner.getExtents(acceptor);
		}

		@Override
		public ItemStackVisual createVisual(VisualizationContext ctx,@Nullable Void sideKey,ItemStack stack,ItemDisplayContext context,@Nullable ItemOwner owner) {
			return new Visual(new MeshItemVisual(ctx,this.body,0),new MeshItemVisual(ctx,this.spinner,0));
		}
	}

	private record Visual(MeshItemVisual body,MeshItemVisual spinner) implements ItemStackVisual {
		@Override
		public boolean update(ItemStack stack) {
			// Uses short-circuit evaluation: if body.update returns false, the spinner is not
			// updated for this call.
			return this.body.update(stack) && this.spinner.update(stack);
		}

		@Override
		public void beginFrame(Matrix4fc local,int light,int overlay,float partialTick) {
			// Both sub-visuals receive the same local matrix, so the item's spinner is drawn at
			// its rest angle relative to the body.
			this.body.beginFrame(local,light,overlay,partialTick);
			this.spinner.beginFrame(local,light,overlay,partialTick);
		}

		@Override
		public void hide() {
			this.body.hide();
			this.spinner.hide();
		}

		@Override
		public void delete() {
			// Deletes each sub-visual in the same order used by beginFrame and hide.
			this.body.delete();
			this.spinner.delete();
		}
	}
}

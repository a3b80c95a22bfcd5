/*
 * Item model for the fluorescent light that reads a base model id from JSON and bakes into a
 * wrapper around a custom drawer. Draw submits the two parts of the shared light mesh, a
 * grey-tinted base and an untinted bulb, and reports the mesh's bounding corners. It can also
 * create a Visual that shows the same parts as two instances, with transform and light refreshed
 * every frame. Both paths use the mesh and models cached by FluorescentLightMeshes.
 */
package com.cytavo.client.render;

import com.hbm.client.render.DynamicSpecialWrapper;
import com.hbm.client.render.WorldRenderPipeline;
import com.hbm.client.render.flywheel.ItemVisuals;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import dev.engine_room.flywheel.api.visual.ItemStackVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;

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

public record FluorescentLightItemModel(Identifier base) implements ItemModel.Unbaked {
	/**
	 * Serialised as a single "base" field.
	 */
	public static final MapCodec<FluorescentLightItemModel> MAP_CODEC = Identifier.CODEC.fieldOf("base").xmap(FluorescentLightItemModel::new, FluorescentLightItemModel::base);

	@Override
	public void resolveDependencies(ResolvableModel.Resolver resolver) {
		// Declaring base as a dependency lets bake read its properties from the baking context.
		resolver.markDependency(base);
	}

	@Override
	public ItemModel bake(ItemModel.BakingContext context, Matrix4fc itemTransform) {
		// Draw takes no per-stack argument, so the argument function returns null.
		return new DynamicSpecialWrapper(new Draw(FluorescentLightMeshes.parts()), (stack, level, owner) -> null, false,
			DynamicSpecialWrapper.properties(context, base),
			CytavoItemFrames.local(3.4, 0.2, new Matrix4f().scaling(0.5f)), itemTransform);
	}

	@Override
	public MapCodec<FluorescentLightItemModel> type() {
		return MAP_CODEC;
	}

	private record Draw(FluorescentLightMeshes.Parts parts)
		implements SpecialModelRenderer<Void>, ItemVisuals.Factory<Void> {
		@Override
		public @Nullable Void extractArgument(ItemStack stack) {
			return null;
		}

		@Override
		public void submit(@Nullable Void argument, PoseStack pose, SubmitNodeCollector collector, int light, int overlay, boolean glint, int color) {
			// Order 0, then order 1, so the base is queued before the bulb; both use the caller's
			// light.
			collector.order(0).submitCustomGeometry(pose, FluorescentLightRenderTypes.base(), (matrices, consumer) ->
				parts.mesh().renderPart(matrices, consumer, light, -1, parts.base()));
			collector.order(1).submitCustomGeometry(pose, WorldRenderPipeline.oneSidedCutout(FluorescentLightMeshes.TEXTURE), (matrices, consumer) ->
				parts.mesh().renderPart(matrices, consumer, light, -1, parts.bulb()));
		}

		@Override
		public void getExtents(Consumer<Vector3fc> output) {
			// The bounds hold min x, y, z, then max x, y, z, so each index picks min or max per
			// axis. x=1, y=0, z=1 gives (bounds[3], bounds[1], bounds[5]), and the loops emit all
			// eight corners.
			float[] bounds = parts.mesh().getExtents();
			for (int x = 0; x < 2; x++) for (int y = 0; y < 2; y++) for (int z = 0; z < 2; z++) {
				output.accept(new Vector3f(bounds[x * 3], bounds[y * 3 + 1], bounds[z * 3 + 2]));
			}
		}

		@Override
		public ItemStackVisual createVisual(VisualizationContext context, @Nullable Void argument, ItemStack stack, ItemDisplayContext displayContext, @Nullable ItemOwner owner) {
			return new Visual(context, parts);
		}
	}

	private static final class Visual implements ItemStackVisual {
		private final SourceFloatTintInstance base;
		private final TransformedInstance bulb;

		Visual(VisualizationContext context, FluorescentLightMeshes.Parts parts) {
			// The base is drawn through a tint instance so it can carry the grey tint; the cast
			// relies on that instancer returning SourceFloatTintInstance.
			base = (SourceFloatTintInstance)context.instancerProvider().instancer(SourceFloatTintInstance.TYPE, parts.baseModel()).createInstance();
			bulb = context.instancerProvider().instancer(InstanceTypes.TRANSFORMED, parts.bulbModel()).createInstance();
		}

		@Override
		public boolean update(ItemStack changed) {
			return true;
		}

		@Override
		public void beginFrame(Matrix4fc transform, int light, int overlay, float partial) {
			// Visibility is set again every frame because hide may have turned both instances off.
			base.setVisible(true);
			// The same grey value on three colour channels with full alpha matches the tint of the
			// base render type.
			base.setTransform(transform).light(light)
				.color(FluorescentLightMeshes.BASE_TINT, FluorescentLightMeshes.BASE_TINT, FluorescentLightMeshes.BASE_TINT, 1).setChanged();
			bulb.setVisible(true);
			// -1 sets every ARGB channel to full, leaving the bulb untinted.
			bulb.setTransform(transform).overlay(overlay).light(light)
				.colorArgb(-1).setChanged();
		}

		@Override
		public void hide() {
			base.setVisible(false);
			bulb.setVisible(false);
		}

		@Override
		public void delete() {
			base.delete();
			bulb.delete();
		}
	}
}

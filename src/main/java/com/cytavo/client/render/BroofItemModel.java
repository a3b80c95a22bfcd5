/*
 * Bakes the broof item from a single-group OBJ mesh and draws it by either of two paths that share
 * one Draw record. The native path submits the mesh as custom geometry under a translucent, culled
 * render type. The Flywheel path builds a Visual that holds one transformed instance of the part
 * model. Neither path reads anything from the stack, so the wrapper gets an extractor that always
 * yields null. The wrapper also gets a local item frame from CytavoItemFrames.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.DynamicSpecialWrapper;
import com.hbm.client.render.flywheel.HbmItemVisual;
import com.hbm.client.render.flywheel.ItemMaterials;
import com.hbm.client.render.flywheel.ItemVisuals;
import com.hbm.render.loader.HFRWavefrontObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.ItemStackVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;

import java.util.List;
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

/**
 * Broof item model: a single-group OBJ drawn either as a Flywheel item visual
 * or through native custom geometry.
 */
public record BroofItemModel(Identifier base) implements ItemModel.Unbaked {
	/**
	 * The codec maps the single "base" field straight to the record and reads it back through
	 * base().
	 */
	public static final MapCodec<BroofItemModel> MAP_CODEC = Identifier.CODEC.fieldOf("base").xmap(BroofItemModel::new, BroofItemModel::base);

	public static final Identifier MESH = Identifier.parse("cytavo:models/storage/broof/broof.obj");
	public static final Identifier TEXTURE = Identifier.parse("cytavo:textures/_integrated/decoration/broof/broof.png");

	@Override
	public void resolveDependencies(ResolvableModel.Resolver resolver) {
		// Only the base model is marked as a dependency; the OBJ mesh and texture are loaded by
		// identifier at bake time instead.
		resolver.markDependency(base);
	}

	@Override
	public ItemModel bake(ItemModel.BakingContext context, Matrix4fc transform) {
		// The mesh must hold exactly one group, and its name must be "broof". A mesh with an extra
		// group or a renamed group throws here, so a bad asset stops the bake instead of drawing
		// the wrong part.
		HFRWavefrontObject mesh = Meshes.load(MESH);
		if (mesh.groups.length != 1 || !mesh.getGroupNames().equals(List.of("broof")))
			throw new IllegalStateException("Unexpected Broof OBJ groups: " + mesh.getGroupNames());

		// Backface culling is turned on for the Flywheel material, which matches the culled render
		// type that nativeType() gives the native path.
		SimpleMaterial material = SimpleMaterial.builderOf(ItemMaterials.translucent(TEXTURE))
				.backfaceCulling(true)
				.build();
		// The part model is built once per bake, and every Visual created from this Draw reuses
		// it.
		Model model = ItemMaterials.part(mesh, mesh.partId("broof"), material);
		return new DynamicSpecialWrapper(
				new Draw(mesh, model),
				(stack, display, owner) -> null,
				false,
				DynamicSpecialWrapper.properties(context, base),
				CytavoItemFrames.local(5.9, 0.03, new Matrix4f().scaling(0.5f)),
				transform);
	}

	@Override
	public MapCodec<? extends ItemModel.Unbaked> type() {
		return MAP_CODEC;
	}

	/** Translucent render type for the native custom-geometry path. */
	private static RenderType nativeType() {
		return RenderTypes.entityTranslucentCull(TEXTURE);
	}

	private record Draw(HFRWavefrontObject mesh, Model model)
			implements SpecialModelRenderer<Void>, ItemVisuals.Factory<Void> {
		@Override
		public @Nullable Void extractArgument(ItemStack stack) {
			return null;
		}

		@Override
		public void submit(@Nullable Void argument, PoseStack pose, SubmitNodeCollector collector,
						   int light, int overlay, boolean foil, int outline) {
			// The light value given to submit is passed on to mesh.render for every vertex of the
			// mesh.
			collector.submitCustomGeometry(pose, nativeType(),
				(last, vertices) -> mesh.render(last, vertices, light, -1));
		}

		@Override
		public void getExtents(Consumer<Vector3fc> output) {
			// Emits the eight corners of the mesh bounds (min xyz, max xyz).
			float[] bounds = mesh.getExtents();
			// The getExtents array holds the minimum x, y and z at indices 0 to 2 and the maximum
			// at 3 to 5. Each loop bit picks min or max for its axis, so x=1, y=0, z=1 gives
			// (bounds[3], bounds[1], bounds[5]).
			for (int x = 0; x < 2; x++) {
				for (int y = 0; y < 2; y++) {
					for (int z = 0; z < 2; z++) {
						output.accept(new Vector3f(bounds[x * 3 + 0], bounds[y * 3 + 1], bounds[z * 3 + 2]));
					}
				}
			}
		}

		@Override
		public ItemStackVisual createVisual(VisualizationContext context, @Nullable Void argument, ItemStack stack,
											ItemDisplayContext display, @Nullable ItemOwner owner) {
			// The stack, display context and owner are ignored, so every visual gets the same
			// shared model.
			return new Visual(context, model);
		}
	}

	private static final class Visual extends HbmItemVisual {
		private final TransformedInstance body;

		Visual(VisualizationContext context, Model model) {
			super(context);
			// The single body instance is created once here, and frame() rewrites it on every
			// call.
			body = transformed(model);
		}

		@Override
		public boolean update(ItemStack stack) {
			// Nothing in this visual depends on the stack, so every stack gets the same answer.
			return true;
		}

		@Override
		protected void frame(Matrix4fc pose, int light, int overlay, float partial) {
			// The body is rewritten each frame with the pose, light and overlay it is handed.
			write(body, pose, -1, light, overlay);
		}
	}
}

/*
 * Item model of the advisor. bake loads the OBJ, checks that it holds exactly the Body and Cover
 * groups, and wraps a Draw in DynamicSpecialWrapper with the open flag as its argument. Draw
 * serves the native path by submitting the body and then the cover under coverPose. It serves the
 * Flywheel path by creating a Visual, which holds one instance per part and writes both every
 * frame. Both paths read the flag through open() and place the cover through coverPose, so they
 * show the same state, and getExtents covers both cover positions.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.DynamicSpecialWrapper;
import com.hbm.client.render.flywheel.HbmItemVisual;
import com.hbm.client.render.flywheel.ItemMaterials;
import com.hbm.client.render.flywheel.ItemVisuals;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.items.CursedDataComponents;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.ItemStackVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;

import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemModel;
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
 * Item model of the advisor: its body and its cover, which stays shut until the stack is marked
 * open (CursedDataComponents.OPEN) and then lies flipped out on its hinge (AdvisorItemFrames.cover).
 */
public record AdvisorItemModel(Identifier base) implements ItemModel.Unbaked {
	/**
	 * The JSON form holds one field, base, which is marked as a dependency and passed to
	 * DynamicSpecialWrapper.properties at bake.
	 */
	public static final MapCodec<AdvisorItemModel> MAP_CODEC = Identifier.CODEC.fieldOf("base").xmap(AdvisorItemModel::new, AdvisorItemModel::base);
	public static final Identifier MESH = Identifier.parse("cytavo:models/trinkets/advisor.obj");
	public static final Identifier TEXTURE = Identifier.parse("cytavo:textures/models/trinkets/advisor.png");

	@Override
	public void resolveDependencies(ResolvableModel.Resolver resolver) {
		// Marks base as a dependency so it is resolved before bake hands it to the wrapper.
		resolver.markDependency(base);
	}

	@Override
	public ItemModel bake(ItemModel.BakingContext context, Matrix4fc transform) {
		HFRWavefrontObject mesh = Meshes.load(MESH);
		// The part lookups go by name, so the mesh must hold exactly the body and the cover.
		if (mesh.groups.length != 2 || !Set.copyOf(mesh.getGroupNames()).equals(Set.of("Body", "Cover")))
			throw new IllegalStateException("Unexpected advisor OBJ groups: " + mesh.getGroupNames());
		// The part indices are looked up once here and then used by both drawing paths.
		int body = mesh.partId("Body");
		int cover = mesh.partId("Cover");
		// One cutout material serves both parts.
		var material = ItemMaterials.cutout(TEXTURE, true);
		// The open flag changes while the item is held, so the argument is extracted every frame.
		return new DynamicSpecialWrapper<>(
				new Draw(mesh, body, cover, ItemMaterials.part(mesh, body, material), ItemMaterials.part(mesh, cover, material)),
				(stack, display, owner) -> open(stack),
				true,
				DynamicSpecialWrapper.properties(context, base),
				AdvisorItemFrames.local(),
				transform);
	}

	@Override
	public MapCodec<? extends ItemModel.Unbaked> type() {
		return MAP_CODEC;
	}

	static boolean open(ItemStack stack) {
		// A stack without the component reads as shut.
		return stack.getOrDefault(CursedDataComponents.OPEN.get(), false);
	}

	/// The cover's pose: flipped out on its hinge while open, as modelled while shut.
	static Matrix4f coverPose(Matrix4f pose, boolean open) {
		// When shut, pose itself is returned. Every caller passes a fresh or copied matrix, so
		// what AdvisorItemFrames.cover does with it never reaches the item's own pose.
		return open ? AdvisorItemFrames.cover(pose) : pose;
	}

	private record Draw(HFRWavefrontObject mesh, int body, int cover, Model bodyModel, Model coverModel)
			implements SpecialModelRenderer<Boolean>, ItemVisuals.Factory<Boolean> {
		@Override
		public Boolean extractArgument(ItemStack stack) {
			// This is the same flag the wrapper's extractor reads, so both stay in step.
			return open(stack);
		}

		@Override
		public void submit(@Nullable Boolean open, PoseStack pose, SubmitNodeCollector collector, int light, int overlay, boolean foil, int outline) {
			var type = RenderTypes.entityCutoutCull(TEXTURE);
			// The body goes in under the item's pose as it is.
			collector.submitCustomGeometry(pose, type, (last, vertices) -> mesh.renderPart(last, vertices, light, -1, body));
			// The push keeps the cover's flip from carrying into anything submitted after this
			// method.
			pose.pushPose();
			// A null argument counts as shut.
			pose.mulPose(coverPose(new Matrix4f(), Boolean.TRUE.equals(open)));
			collector.submitCustomGeometry(pose, type, (last, vertices) -> mesh.renderPart(last, vertices, light, -1, cover));
			pose.popPose();
		}

		@Override
		public void getExtents(Consumer<Vector3fc> output) {
			// The body's bounds, and the cover's both shut and flipped out.
			emit(output, mesh.boundsOfParts(new int[]{body}), new Matrix4f());
			// bounds holds min x, y, z, then max x, y, z.
			float[] bounds = mesh.boundsOfParts(new int[]{cover});
			emit(output, bounds, new Matrix4f());
			// The cover is added in both poses, since the extents take no argument and must
			// enclose the model whether it is open or shut.
			emit(output, bounds, coverPose(new Matrix4f(), true));
		}

		/// The eight corners of min xyz, max xyz bounds under the pose.
		private static void emit(Consumer<Vector3fc> output, float[] bounds, Matrix4f pose) {
			// The three low bits each pick min or max on one axis: mask 5, binary 101, takes max
			// x, min y and max z.
			for (int mask = 0; mask < 8; mask++)
				output.accept(pose.transformPosition(new Vector3f(
						bounds[(mask & 1) == 0 ? 0 : 3],
						bounds[(mask & 2) == 0 ? 1 : 4],
						bounds[(mask & 4) == 0 ? 2 : 5])));
		}

		@Override
		public ItemStackVisual createVisual(VisualizationContext context, @Nullable Boolean open, ItemStack stack,
				ItemDisplayContext display, @Nullable ItemOwner owner) {
			// The Visual reads the open flag from the stack itself, and update keeps it current.
			return new Visual(context, bodyModel, coverModel, stack);
		}
	}

	private static final class Visual extends HbmItemVisual {
		private final TransformedInstance body;
		private final TransformedInstance cover;
		private boolean open;

		Visual(VisualizationContext context, Model bodyModel, Model coverModel, ItemStack stack) {
			super(context);
			// One instance per part, from the models built at bake.
			body = transformed(bodyModel);
			cover = transformed(coverModel);
			open = open(stack);
		}

		/// The cover follows the stack's open flag on every update.
		@Override
		public boolean update(ItemStack stack) {
			open = open(stack);
			return true;
		}

		@Override
		protected void frame(Matrix4fc pose, int light, int overlay, float partial) {
			write(body, pose, -1, light, overlay);
			// The frame pose is copied, so the cover's flip leaves both the body's pose and the
			// caller's matrix unchanged.
			write(cover, coverPose(new Matrix4f(pose), open), -1, light, overlay);
		}
	}
}

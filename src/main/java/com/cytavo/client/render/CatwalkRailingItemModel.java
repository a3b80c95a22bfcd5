/*
 * Bakes the curved catwalk railing item from CatwalkRailingModel's mesh by handing eight named
 * parts to the shared mesh baker. It takes only the renderer from the baker's output and rewraps
 * it with its own pose per display context. poses() builds those poses from fixed ItemTransforms
 * plus a shared centre, drop, shrink and half-turn. The shelf pose is derived last from the fixed
 * pose.
 */
package com.cytavo.client.render;

import com.hbm.client.render.DynamicSpecialWrapper;
import com.hbm.client.render.MeshItemRenderer;
import com.cytavo.client.CursedItemVisuals;
import com.cytavo.client.model.CatwalkRailingModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;

/**
 * Curved-railing item model on the typed mesh baker, with its own
 * per-display-context poses.
 */
public record CatwalkRailingItemModel(Identifier base) implements ItemModel.Unbaked {
	public static final MapCodec<CatwalkRailingItemModel> MAP_CODEC = Identifier.CODEC.fieldOf("base").xmap(CatwalkRailingItemModel::new, CatwalkRailingItemModel::base);
	public static final Identifier TEXTURE = Identifier.parse("cytavo:textures/_integrated/decoration/catwalks/railings/curved.png");

	/**
	 * All eight parts go into one draw list, each with a zero offset.
	 */
	private static final List<String> PARTS = List.of(
			"curve_nXnZ", "curve_nXpZ", "curve_pXnZ", "curve_pXpZ",
			"post_nX", "post_nZ", "post_pX", "post_pZ");

	/**
	 * The arguments are rotation x, y and z, then translation x, y and z, then one scale used on
	 * all three axes.
	 */
	private static final ItemTransform THIRD = transform(70, -45, 0, 0, 0.125f, 0, 0.375f);
	private static final ItemTransform FIRST = transform(0, 45, 0, 0, 0, 0, 0.4f);
	private static final ItemTransform HEAD = transform(0, 90, 0, 0, 0, 0, 1);
	private static final ItemTransform GUI = transform(30, -45, 0, 0, 0, 0, 0.625f);
	private static final ItemTransform GROUND = transform(0, 0, 0, 0, -0.25f, 0, 0.25f);
	private static final ItemTransform FIXED = transform(0, 90, 0, 0, -0.035f, 0.03125f, 0.625f);

	public static void register(BiConsumer<Identifier, MapCodec<? extends ItemModel.Unbaked>> registry) {
		Identifier id = Identifier.parse("cytavo:catwalk_railing_curved");
		registry.accept(id, MAP_CODEC);
		CursedItemVisuals.include(id);
	}

	/**
	 * The scale is copied to all three axes, so every pose here scales uniformly.
	 */
	private static ItemTransform transform(float rx, float ry, float rz, float tx, float ty, float tz, float scale) {
		return new ItemTransform(new Vector3f(rx, ry, rz), new Vector3f(tx, ty, tz), new Vector3f(scale, scale, scale));
	}

	/**
	 * Builds a new map on each call, and bake calls it again on every bake. Contexts with no case
	 * of their own fall back to NO_TRANSFORM.
	 */
	public static Map<ItemDisplayContext, Matrix4f> poses() {
		EnumMap<ItemDisplayContext, Matrix4f> poses = new EnumMap<>(ItemDisplayContext.class);
		for (ItemDisplayContext display : ItemDisplayContext.values()) {
			// ON_SHELF is skipped in the loop because it is derived from FIXED after the loop
			// ends.
			if (display == ItemDisplayContext.ON_SHELF) continue;
			ItemTransform transform = switch (display) {
				case THIRD_PERSON_RIGHT_HAND, THIRD_PERSON_LEFT_HAND -> THIRD;
				case FIRST_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND -> FIRST;
				case HEAD -> HEAD;
				case GUI -> GUI;
				case GROUND -> GROUND;
				case FIXED -> FIXED;
				default -> ItemTransform.NO_TRANSFORM;
			};
			// The operations are post-multiplied, so the mesh itself is first turned half around
			// Y, then scaled to 0.75, then lowered 0.75, then given the item transform, and
			// finally moved to the block centre.
			PoseStack pose = new PoseStack();
			pose.translate(0.5f, 0.5f, 0.5f);
			// The leftHand flag lets ItemTransform mirror the pose for left-hand contexts.
			transform.apply(display.leftHand(), pose.last());
			pose.translate(0, -0.75f, 0);
			pose.scale(0.75f, 0.75f, 0.75f);
			pose.mulPose(new Matrix4f().rotationY((float)Math.PI));
			// The matrix is copied so that the stored pose does not share state with the
			// PoseStack.
			poses.put(display, new Matrix4f(pose.last().pose()));
		}
		// Shelf pose: the fixed pose turned half around the block centre and doubled in size.
		poses.put(ItemDisplayContext.ON_SHELF, new Matrix4f().translation(0.5f, 0.5f, 0.5f)
				.rotateY((float)Math.PI)
				.scale(2.0f)
				.mul(new Matrix4f().translation(-0.5f, -0.5f, -0.5f).mul(poses.get(ItemDisplayContext.FIXED))));
		// This return happens only after the FIXED entry exists, because the shelf pose above
		// reads it.
		return poses;
	}

	@Override
	public void resolveDependencies(ResolvableModel.Resolver resolver) {
		resolver.markDependency(base);
	}

	@Override
	public ItemModel bake(ItemModel.BakingContext context, Matrix4fc transform) {
		// Every part gets a fresh zero vector as its offset.
		List<MeshItemRenderer.Draw> draws = PARTS.stream().map(part -> new MeshItemRenderer.Draw(part, new Vector3f())).toList();
		MeshItemRenderer.Unbaked unbaked = new MeshItemRenderer.Unbaked(
				base, CatwalkRailingModel.MESH, true, false, true,
				Optional.empty(), List.of(draws),
				List.of(TEXTURE), Optional.empty(), Optional.empty(), Optional.empty());
		// The delegate's bake must return a DynamicSpecialWrapper that holds a MeshItemRenderer,
		// or these casts throw ClassCastException. Only the renderer is kept; its properties and
		// poses are replaced.
		MeshItemRenderer renderer = (MeshItemRenderer)((DynamicSpecialWrapper)unbaked.bake(context, transform)).renderer();
		// This wrapper's argument extractor always yields null.
		return new DynamicSpecialWrapper(renderer, (stack, display, owner) -> null, false,
				DynamicSpecialWrapper.properties(context, base), poses(), transform);
	}

	@Override
	public MapCodec<? extends ItemModel.Unbaked> type() {
		return MAP_CODEC;
	}
}

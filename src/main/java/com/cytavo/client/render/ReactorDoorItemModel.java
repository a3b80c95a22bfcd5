/*
 * Defines a data-driven item model for the reactor door. Baking builds one frame renderer and one
 * body renderer per entry in ReactorDoor.SKINS, each from the same OBJ mesh. Both the immediate
 * draw path and the retained Flywheel visual choose the body from skin(), which derives an index
 * from the game clock, so the two paths stay in step. The frame is always drawn.
 */
package com.cytavo.client.render;

import com.hbm.client.render.DynamicSpecialWrapper;
import com.hbm.client.render.MeshItemRenderer;
import com.hbm.client.render.flywheel.ItemVisuals;
import com.hbm.client.render.flywheel.MeshItemVisual;
import com.hbm.util.GameTime;
import com.cytavo.client.CursedItemVisuals;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import dev.engine_room.flywheel.api.visual.ItemStackVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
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

/** Item model for the reactor door: a static frame plus one body per skin,
 * with the shown skin cycling once a second. */
public record ReactorDoorItemModel(Identifier base) implements ItemModel.Unbaked {
	/**
	 * The JSON holds a single base field; the codec maps it to and from the record.
	 */
	public static final MapCodec<ReactorDoorItemModel> MAP_CODEC = Identifier.CODEC.fieldOf("base").xmap(ReactorDoorItemModel::new, ReactorDoorItemModel::base);
	public static final Identifier MESH = Identifier.parse("cytavo:models/cytavo/doors/reactordoorfinal.obj");
	public static final Identifier FRAME = Identifier.parse("hbm:textures/block/brick_concrete.png");

	public static void register(BiConsumer<Identifier, MapCodec<? extends ItemModel.Unbaked>> output) {
		Identifier id = Identifier.parse("cytavo:reactor_door");
		output.accept(id, MAP_CODEC);
		// Adds the id to the set of item models that get retained visuals.
		CursedItemVisuals.include(id);
	}

	@Override
	public void resolveDependencies(ResolvableModel.Resolver resolver) {
		resolver.markDependency(base);
	}

	@Override
	public ItemModel bake(ItemModel.BakingContext context, Matrix4fc transform) {
		MeshItemRenderer[] skins = new MeshItemRenderer[ReactorDoor.SKINS.length];
		// Each body uses the Door, Wall and Handle parts with that skin's texture; the frame uses
		// FrameA and FrameB with the concrete brick texture.
		for (int index = 0; index < skins.length; ++index) skins[index] = renderer(context, transform, List.of("Door", "Wall", "Handle"), ReactorDoor.SKINS[index]);
		return new DynamicSpecialWrapper(
			new Draw(renderer(context, transform, List.of("FrameA", "FrameB"), FRAME), skins), (stack, display, owner) -> null,
			false, DynamicSpecialWrapper.properties(context, base), CytavoItemFrames.local(5.6, -0.1, new Matrix4f().scaling(0.5F)), transform
		);
	}

	private MeshItemRenderer renderer(ItemModel.BakingContext context, Matrix4fc transform, List<String> parts, Identifier skin) {
		List<MeshItemRenderer.Draw> draws = parts.stream().map(part -> new MeshItemRenderer.Draw(part, new Vector3f())).toList();
		MeshItemRenderer.Unbaked unbaked = new MeshItemRenderer.Unbaked(
			base,
			MESH,
			true,
			false,
			true,
			Optional.empty(),
			List.of(draws),
			List.of(skin),
			Optional.empty(),
			Optional.empty(),
			Optional.empty()
		);
		// Bakes through the shared mesh item path and unwraps the result; the casts throw if that
		// bake ever returns another renderer type.
		return (MeshItemRenderer)((DynamicSpecialWrapper)unbaked.bake(context, transform)).renderer();
	}

	@Override
	public MapCodec<? extends ItemModel.Unbaked> type() {
		return MAP_CODEC;
	}

	static int skin() {
		// Gives one index per 1000 units of GameTime.now(), wrapping after all skins; with three
		// skins, 7450 gives 7450 mod 3000 = 1450, so index 1.
		return (int)(GameTime.now() % (ReactorDoor.SKINS.length * 1000L) / 1000L);
	}

	private record Draw(MeshItemRenderer frame, MeshItemRenderer[] bodies) implements SpecialModelRenderer<Void>, ItemVisuals.Factory<Void> {
		@Override
		public @Nullable Void extractArgument(ItemStack stack) {
			return null;
		}

		@Override
		public void submit(@Nullable Void argument, PoseStack pose, SubmitNodeCollector collector, int light, int overlay, boolean foil, int outline) {
			frame.submit(null, pose, collector, light, overlay, foil, outline);
			// skin() is read again on every submit, so the body can change between draws.
			bodies[ReactorDoorItemModel.skin()].submit(null, pose, collector, light, overlay, foil, outline);
		}

		@Override
		public void getExtents(Consumer<Vector3fc> output) {
			frame.getExtents(output);
			// Extents come from the frame and the first body only, so SKINS must not be empty.
			bodies[0].getExtents(output);
		}

		@Override
		public ItemStackVisual createVisual(VisualizationContext context, @Nullable Void argument, ItemStack stack, ItemDisplayContext display, @Nullable ItemOwner owner) {
			return new Visual(context, this);
		}
	}

	private static final class Visual implements ItemStackVisual {
		private final MeshItemVisual frame;
		private final MeshItemVisual[] bodies;

		Visual(VisualizationContext context, Draw draw) {
			frame = new MeshItemVisual(context, draw.frame(), 0);
			bodies = new MeshItemVisual[draw.bodies().length];
			for (int index = 0; index < bodies.length; ++index) bodies[index] = new MeshItemVisual(context, draw.bodies()[index], 0);
		}

		@Override
		public boolean update(ItemStack stack) {
			boolean changed = frame.update(stack);
			// Uses a non-short-circuit AND, so every body is updated and the result is true only
			// if the frame and all bodies returned true.
			for (MeshItemVisual body : bodies) changed &= body.update(stack);
			return changed;
		}

		public void beginFrame(Matrix4fc pose, int packedLight, int packedOverlay, float partial) {
			frame.beginFrame(pose, packedLight, packedOverlay, partial);
			// The index is read once per frame, so exactly one body is shown and every other body
			// is hidden in the same pass.
			int selected = ReactorDoorItemModel.skin();
			for (int index = 0; index < bodies.length; ++index) {
				if (index == selected) bodies[index].beginFrame(pose, packedLight, packedOverlay, partial);
				else bodies[index].hide();
			}
		}

		public void hide() {
			frame.hide();
			for (MeshItemVisual body : bodies) body.hide();
		}

		public void delete() {
			// Releases the frame and every body, including the bodies that are currently hidden.
			frame.delete();
			for (MeshItemVisual body : bodies) body.delete();
		}
	}
}

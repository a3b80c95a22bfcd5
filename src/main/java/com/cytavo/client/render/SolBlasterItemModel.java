/*
 * Builds the Sol Blaster's item model from one OBJ mesh. bake sorts the listed mesh groups by the
 * texture each one wears, bakes one MeshItemRenderer per texture and checks that the mesh has the
 * needed groups. The renderers go into a Draw, which the DynamicSpecialWrapper uses both for
 * immediate drawing and as the factory for Flywheel visuals. Draw forwards each submit and extents
 * query to every renderer in order. Its visuals hold one MeshItemVisual per renderer and forward
 * frame, hide and delete calls the same way. Nothing depends on the stack, so the argument passed
 * around is always null.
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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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

/**
 * Item model of the Sol Blaster: the machine at rest, closed and uncharged. Every drawn group
 * wears its block texture (SolBlasterMeshes.texture), one mesh renderer per texture; the alternate
 * door and the charges are left out.
 */
public record SolBlasterItemModel(Identifier base) implements ItemModel.Unbaked {
	/**
	 * The codec carries only the base identifier, under the key "base"; everything else is rebuilt
	 * in bake.
	 */
	public static final MapCodec<SolBlasterItemModel> MAP_CODEC = Identifier.CODEC.fieldOf("base").xmap(SolBlasterItemModel::new, SolBlasterItemModel::base);
	/// Groups drawn on the item, in drawing order.
	private static final List<String> GROUPS = List.of(
			"Base", "Frame", "Containment", "ContainmentInside", "SolidBlack", "Stain",
			"Door", "Handle", "Hemisphere", "Tower", "Cover1", "Cover2", "Cover3", "Cover4");

	@Override
	public void resolveDependencies(ResolvableModel.Resolver resolver) {
		// base is the only dependency, and it is also handed to each MeshItemRenderer.Unbaked and
		// to the wrapper's properties.
		resolver.markDependency(base);
	}

	@Override
	public ItemModel bake(ItemModel.BakingContext context, Matrix4fc transform) {
		// Groups sharing a texture share one renderer; insertion order keeps the drawing order.
		Map<Identifier, List<MeshItemRenderer.Draw>> byTexture = new LinkedHashMap<>();
		// Each group adds a Draw with a zero offset to the list for its texture. For example, if
		// Base and Frame returned one texture and every other group a second one, the map would
		// hold two entries and bake would make two renderers, the first drawing Base and then
		// Frame.
		for (String group : GROUPS)
			byTexture.computeIfAbsent(SolBlasterMeshes.texture(group), _ -> new ArrayList<>()).add(new MeshItemRenderer.Draw(group, new Vector3f()));
		// Every renderer is made from the same SolBlasterMeshes.MESH, so the group check can use
		// the first one's mesh. GROUPS is non-empty, so getFirst always finds a renderer.
		List<MeshItemRenderer> renderers = new ArrayList<>();
		// forEach walks the LinkedHashMap in insertion order, so renderers follow the order in
		// which their textures first appear in GROUPS.
		byTexture.forEach((texture, draws) -> renderers.add(renderer(context, transform, draws, texture)));
		// Throws if the OBJ lacks the Sol Blaster's groups, which fails the bake.
		SolBlasterMeshes.requireGroups(renderers.getFirst().mesh());
		// The renderer list is copied before Draw keeps it; the lambda gives null for every stack,
		// display context and owner, matching Draw's Void argument.
		return new DynamicSpecialWrapper<>(new Draw(List.copyOf(renderers)), (stack, display, owner) -> null, false,
				DynamicSpecialWrapper.properties(context, base), CytavoItemFrames.local(6, -0.1, new Matrix4f().scaling(0.5F)), transform);
	}

	/**
	 * Called once per texture; the draws and the texture each go in a one-element list, so the
	 * baked renderer draws just those groups with just that texture.
	 */
	private MeshItemRenderer renderer(ItemModel.BakingContext context, Matrix4fc transform, List<MeshItemRenderer.Draw> draws, Identifier texture) {
		MeshItemRenderer.Unbaked unbaked = new MeshItemRenderer.Unbaked(base, SolBlasterMeshes.MESH, true, false, true,
				Optional.empty(), List.of(draws), List.of(texture), Optional.empty(), Optional.empty(), Optional.empty());
		// Baking gives a DynamicSpecialWrapper around a MeshItemRenderer; only the renderer is kept.
		return (MeshItemRenderer) ((DynamicSpecialWrapper<?>) unbaked.bake(context, transform)).renderer();
	}

	@Override
	public MapCodec<? extends ItemModel.Unbaked> type() {
		return MAP_CODEC;
	}

	/**
	 * A single SpecialModelRenderer over all per-texture renderers, also acting as the visual
	 * factory; its argument type is Void, so no per-stack data is read.
	 */
	private record Draw(List<MeshItemRenderer> parts) implements SpecialModelRenderer<Void>, ItemVisuals.Factory<Void> {
		@Override
		public @Nullable Void extractArgument(ItemStack stack) {
			return null;
		}

		@Override
		public void submit(@Nullable Void argument, PoseStack pose, SubmitNodeCollector collector, int light, int overlay, boolean foil, int outline) {
			// Parts draw in list order, which is the texture order from bake, and each gets the
			// same pose, light, overlay, foil and outline.
			for (MeshItemRenderer part : parts) part.submit(null, pose, collector, light, overlay, foil, outline);
		}

		@Override
		public void getExtents(Consumer<Vector3fc> output) {
			// All parts report into the one consumer, so the caller receives the union of their
			// extents.
			for (MeshItemRenderer part : parts) part.getExtents(output);
		}

		@Override
		public ItemStackVisual createVisual(VisualizationContext context, @Nullable Void argument, ItemStack stack,
				ItemDisplayContext display, @Nullable ItemOwner owner) {
			List<MeshItemVisual> visuals = new ArrayList<>(parts.size());
			// One visual per part, in renderer order; the stack, display context and owner are not
			// used here.
			for (MeshItemRenderer part : parts) visuals.add(new MeshItemVisual(context, part, 0));
			return new Visual(visuals);
		}
	}

	private record Visual(List<MeshItemVisual> parts) implements ItemStackVisual {
		@Override
		public boolean update(ItemStack stack) {
			// Stops at the first part whose update returns false and returns false without
			// updating the later parts; returns true only when every part accepted the stack.
			for (MeshItemVisual part : parts) if (!part.update(stack)) return false;
			return true;
		}

		@Override
		public void beginFrame(Matrix4fc pose, int light, int overlay, float partialTick) {
			// Every part gets the same pose, light, overlay and partial tick, so the parts stay
			// aligned.
			for (MeshItemVisual part : parts) part.beginFrame(pose, light, overlay, partialTick);
		}

		@Override
		public void hide() {
			for (MeshItemVisual part : parts) part.hide();
		}

		@Override
		public void delete() {
			for (MeshItemVisual part : parts) part.delete();
		}
	}
}

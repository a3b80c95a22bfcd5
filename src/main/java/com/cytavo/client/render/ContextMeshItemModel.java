/*
 * Describes a mesh item entirely in model JSON: a base model, mesh, texture, a pose matrix per
 * display context, and an optional part list. Baking builds a single-texture MeshItemRenderer
 * through the shared baker. It keeps only that renderer and wraps it with the JSON poses and a
 * constant argument.
 */
package com.cytavo.client.render;

import com.hbm.client.render.DynamicSpecialWrapper;
import com.hbm.client.render.MeshItemRenderer;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;

/**
 * Mesh item model with one texture, optional part list and per-display-context
 * poses read from the model JSON.
 */
public record ContextMeshItemModel(Identifier base, Identifier mesh, Identifier texture,
								   Map<ItemDisplayContext, Matrix4fc> poses,
								   List<String> parts) implements ItemModel.Unbaked {
	/**
	 * "poses" is required, though it may be an empty map. "parts" may be absent and then decodes
	 * to an empty list.
	 */
	public static final MapCodec<ContextMeshItemModel> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
			Identifier.CODEC.fieldOf("base").forGetter(ContextMeshItemModel::base),
			Identifier.CODEC.fieldOf("mesh").forGetter(ContextMeshItemModel::mesh),
			Identifier.CODEC.fieldOf("texture").forGetter(ContextMeshItemModel::texture),
			Codec.unboundedMap(ItemDisplayContext.CODEC, ExtraCodecs.MATRIX4F).fieldOf("poses").forGetter(ContextMeshItemModel::poses),
			Codec.STRING.listOf().optionalFieldOf("parts", List.of()).forGetter(ContextMeshItemModel::parts))
			.apply(i, ContextMeshItemModel::new));

	@Override
	public void resolveDependencies(ResolvableModel.Resolver resolver) {
		resolver.markDependency(base);
	}

	@Override
	public ItemModel bake(ItemModel.BakingContext context, Matrix4fc transform) {
		// With no parts, the outer draw list is empty rather than a list holding one empty list.
		// Otherwise all the parts form one draw group with zero offsets.
		List<List<MeshItemRenderer.Draw>> draws = parts.isEmpty() ? List.of() : List.of(
				parts.stream().map(part -> new MeshItemRenderer.Draw(part, new Vector3f())).toList());
		MeshItemRenderer.Unbaked delegate = new MeshItemRenderer.Unbaked(
				base, mesh, true, false, true,
				Optional.empty(), draws,
				List.of(texture), Optional.empty(), Optional.empty(), Optional.empty());
		// The delegate's bake must return a DynamicSpecialWrapper that holds a MeshItemRenderer,
		// or these casts throw.
		MeshItemRenderer renderer = (MeshItemRenderer)((DynamicSpecialWrapper)delegate.bake(context, transform)).renderer();
		EnumMap<ItemDisplayContext, Matrix4f> local = new EnumMap<>(ItemDisplayContext.class);
		// Each read-only pose is copied into a mutable Matrix4f keyed in an EnumMap. Contexts
		// absent from the JSON are simply not in the map.
		poses.forEach((display, pose) -> local.put(display, new Matrix4f(pose)));
		// Every stack gets the same Argument(0, 0).
		return new DynamicSpecialWrapper(renderer, (stack, display, owner) ->
				new MeshItemRenderer.Argument(0, 0), false,
				DynamicSpecialWrapper.properties(context, base), local, transform);
	}

	@Override
	public MapCodec<? extends ItemModel.Unbaked> type() {
		return MAP_CODEC;
	}
}

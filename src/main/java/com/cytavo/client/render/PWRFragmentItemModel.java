/*
 * Item model definition read with two ids. base is declared as a dependency and feeds the item
 * properties, while mesh is passed to the renderer. Baking wraps a new PWRFragmentItemRenderer in
 * DynamicSpecialWrapper, together with the ORIGIN component reader, the per-context frames and the
 * given transformation.
 */
package com.cytavo.client.render;

import com.hbm.client.render.DynamicSpecialWrapper;
import com.cytavo.items.CursedDataComponents;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4fc;

public record PWRFragmentItemModel(Identifier base, Identifier mesh) implements ItemModel.Unbaked {
	public static final MapCodec<PWRFragmentItemModel> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
		Identifier.CODEC.fieldOf("base").forGetter(PWRFragmentItemModel::base),
		Identifier.CODEC.fieldOf("mesh").forGetter(PWRFragmentItemModel::mesh)
	).apply(instance, PWRFragmentItemModel::new));

	@Override
	public void resolveDependencies(ResolvableModel.Resolver resolver) {
		// Only base goes through the resolver; the mesh id is loaded by the renderer's constructor
		// through Meshes.load.
		resolver.markDependency(base);
	}

	@Override
	public ItemModel bake(ItemModel.BakingContext context, Matrix4fc transformation) {
		// The reader lambda reads the same ORIGIN component that the renderer's extractArgument
		// reads.
		return new DynamicSpecialWrapper<>(
			new PWRFragmentItemRenderer(mesh),
			(stack, display, owner) -> stack.get(CursedDataComponents.ORIGIN.get()),
			false,
			DynamicSpecialWrapper.properties(context, base),
			PWRFragmentItemFrames.local(),
			transformation);
	}

	@Override
	public MapCodec<? extends ItemModel.Unbaked> type() {
		return MAP_CODEC;
	}
}

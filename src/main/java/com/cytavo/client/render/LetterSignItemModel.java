/*
 * An unbaked item model for a letter sign, decoded from JSON with a base model id, the letter to
 * show and a matrix per display context. Resolving marks the base model as a dependency so it is
 * loaded before baking. Baking copies the poses into mutable matrices and wraps a
 * LetterSignItemRenderer for the letter, using the base model's properties.
 */
package com.cytavo.client.render;

import com.hbm.client.render.DynamicSpecialWrapper;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public record LetterSignItemModel(
		Identifier base,
		String letter,
		Map<ItemDisplayContext,Matrix4fc> poses
) implements ItemModel.Unbaked {
	public static final MapCodec<LetterSignItemModel> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			Identifier.CODEC.fieldOf("base").forGetter(LetterSignItemModel::base),
			Codec.STRING.fieldOf("letter").forGetter(LetterSignItemModel::letter),
			Codec.unboundedMap(ItemDisplayContext.CODEC,ExtraCodecs.MATRIX4F)
					.fieldOf("poses")
					.forGetter(LetterSignItemModel::poses)
	).apply(instance,LetterSignItemModel::new));

	@Override
	public void resolveDependencies(ResolvableModel.Resolver resolver) {
		resolver.markDependency(base);
	}

	@Override
	public ItemModel bake(ItemModel.BakingContext context,Matrix4fc transform) {
		EnumMap<ItemDisplayContext,Matrix4f> local = new EnumMap<>(ItemDisplayContext.class);
		// Each pose is copied into its own Matrix4f, so the baked model does not share the decoded
		// matrices.
		poses.forEach((context2,pose) -> local.put(context2,new Matrix4f(pose)));
		return new DynamicSpecialWrapper(
				new LetterSignItemRenderer(letter),
				(stack,display,owner) -> display,
				false,
				DynamicSpecialWrapper.properties(context,base),
				local,
				transform
		);
	}

	@Override
	public MapCodec<? extends ItemModel.Unbaked> type() {
		return MAP_CODEC;
	}
}

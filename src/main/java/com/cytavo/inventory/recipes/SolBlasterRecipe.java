/*
 * Defines a Sol Blaster recipe that turns exactly one input item into one output item, or into
 * nothing when the recipe is a destroy fallback. A kind tag chooses primary, fallback or destroy.
 * In data it comes from an optional "kind" field that defaults to primary, and over the network it
 * is sent as an enum. materialize checks the recipe's shape after the base class builds it, so
 * that result can later read the single output without checks.
 */
package com.cytavo.inventory.recipes;

import com.hbm.inventory.recipes.loader.GenericRecipe;
import com.hbm.inventory.recipes.loader.GenericRecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;

public final class SolBlasterRecipe extends GenericRecipe {
	public enum Kind implements StringRepresentable {
		PRIMARY("primary"),
		FALLBACK("fallback"),
		DESTROY("destroy");

		public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);
		private final String name;
		Kind(String name) { this.name = name; }
		@Override public String getSerializedName() { return name; }
	}

	/**
	 * If "kind" is left out of the data, the recipe is PRIMARY, so only fallback and destroy
	 * entries need to name it.
	 */
	public static final MapCodec<SolBlasterRecipe> MAP_CODEC = GenericRecipe.mapCodec(
			SolBlasterRecipe::new,
			Kind.CODEC.optionalFieldOf("kind", Kind.PRIMARY),
			(recipe, kind) -> recipe.kind = kind,
			SolBlasterRecipe::kind);

	/**
	 * The kind is sent as its enum ordinal through writeEnum and readEnum, so both sides must
	 * declare the constants in the same order.
	 */
	private static final StreamCodec<RegistryFriendlyByteBuf, Kind> KIND_CODEC = StreamCodec.of(
			(buffer, kind) -> buffer.writeEnum(kind),
			buffer -> buffer.readEnum(Kind.class));
	public static final StreamCodec<RegistryFriendlyByteBuf, SolBlasterRecipe> STREAM_CODEC = GenericRecipe.streamCodec(
			SolBlasterRecipe::new,
			KIND_CODEC,
			(recipe, kind) -> recipe.kind = kind,
			SolBlasterRecipe::kind);
	public static final RecipeSerializer<SolBlasterRecipe> SERIALIZER =
			new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

	private Kind kind = Kind.PRIMARY;
	public SolBlasterRecipe(String name) { super(name); }

	public Kind kind() { return this.kind; }
	public SolBlasterRecipe kind(Kind value) { this.kind = value; return this; }

	@Override public GenericRecipes<?, ?> table() { return SolBlasterRecipes.INSTANCE; }

	@Override
	public void materialize() {
		super.materialize();
		// This check runs after super.materialize so that the input and output arrays are already
		// filled. For example, an input of two of one item is rejected, and so is any fluid,
		// duration or power.
		if (this.inputItem.length != 1 || this.inputItem[0].count() != 1 ||
				this.inputFluid.length != 0 || this.outputFluid.length != 0 ||
				this.duration != 0 || this.power != 0L)
			throw new IllegalArgumentException("Sol Blaster requires one item, no fluids or timed/energy work: " + getInternalName());
		var outputs = outputItems();
		// Destroy recipes must declare no output. Every other kind needs one output choice holding
		// exactly one non-empty stack of count one, and that is what lets result() take the first
		// entry directly.
		if (this.kind == Kind.DESTROY) {
			if (outputs.length != 0)
				throw new IllegalArgumentException("Sol Blaster destroy fallback declares an output: " + getInternalName());
		} else if (outputs.length != 1 || outputs[0].unwrap().size() != 1 ||
				outputs[0].unwrap().getFirst().value().isEmpty() || outputs[0].unwrap().getFirst().value().getCount() != 1)
			throw new IllegalArgumentException("Sol Blaster requires one deterministic single-item output: " + getInternalName());
	}

	/// Destroy fallback yields no item.
	public ItemStack result() { return this.kind == Kind.DESTROY ? ItemStack.EMPTY : outputItems()[0].unwrap().getFirst().value().copy(); }
}

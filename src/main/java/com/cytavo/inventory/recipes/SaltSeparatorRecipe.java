/*
 * A GenericRecipe with one extra part, a Salt batch. Both codecs read the batch and attach it
 * through the setter lambda, while GenericRecipe decodes the generic fields. materialize checks
 * the batch after the generic part is processed, and the accessors split the batch into its fluid,
 * amount and mixture.
 */
package com.cytavo.inventory.recipes;

import com.hbm.inventory.recipes.loader.GenericRecipe;
import com.hbm.inventory.recipes.loader.GenericRecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * Separates one batch of LFTR salt: saltAmount mB of the salt fluid whose mixture equals the
 * recipe's exactly is drained, and the generic outputs are produced over the duration.
 */
public final class SaltSeparatorRecipe extends GenericRecipe {
	/**
	 * The salt batch: fluid, amount in mB and the mixture (name to amount) it must carry.
	 */
	public record Salt(Fluid fluid, int amount, Map<String, Double> mixture) {
		public static final Salt NONE = new Salt(Fluids.EMPTY, 0, Map.of());
		/**
		 * The mixture is copied into an insertion-ordered map and wrapped read-only, so a decoded
		 * or passed-in map can't change the batch later; a null mixture throws here.
		 */
		public Salt {
			mixture = Collections.unmodifiableMap(new LinkedHashMap<>(mixture));
		}
		/**
		 * Reads the JSON fields salt and salt_amount, plus an optional mixture that defaults to
		 * empty; an empty mixture still passes materialize.
		 */
		public static final MapCodec<Salt> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
				BuiltInRegistries.FLUID.byNameCodec().fieldOf("salt").forGetter(Salt::fluid),
				Codec.INT.fieldOf("salt_amount").forGetter(Salt::amount),
				Codec.unboundedMap(Codec.STRING, Codec.DOUBLE).optionalFieldOf("mixture", Map.of()).forGetter(Salt::mixture)
		).apply(i, Salt::new));
		/**
		 * Built from the same map codec, so the network form carries the same fields as the JSON.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Salt> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC.codec());
	}

	public static final MapCodec<SaltSeparatorRecipe> MAP_CODEC = GenericRecipe.mapCodec(
			SaltSeparatorRecipe::new, Salt.CODEC, (recipe, salt) -> recipe.salt = salt, SaltSeparatorRecipe::batch);
	public static final StreamCodec<RegistryFriendlyByteBuf, SaltSeparatorRecipe> STREAM_CODEC = GenericRecipe.streamCodec(
			SaltSeparatorRecipe::new, Salt.STREAM_CODEC, (recipe, salt) -> recipe.salt = salt, SaltSeparatorRecipe::batch);
	public static final RecipeSerializer<SaltSeparatorRecipe> SERIALIZER = new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

	/**
	 * Stays NONE until a codec's setter assigns the decoded batch, and NONE's empty fluid fails
	 * materialize.
	 */
	private Salt salt = Salt.NONE;

	public SaltSeparatorRecipe(String name) {
		super(name);
	}

	public Salt batch() { return salt; }
	public Fluid salt() { return salt.fluid(); }
	public int saltAmount() { return salt.amount(); }
	public Map<String, Double> mixture() { return salt.mixture(); }

	@Override
	public GenericRecipes<?, ?> table() {
		return SaltSeparatorRecipes.INSTANCE;
	}

	@Override
	public void materialize() {
		super.materialize();
		// A batch needs a real salt fluid, a positive amount and finite positive mixture entries;
		// the salt comes from its own tank, so no item or fluid inputs are declared.
		if (salt.fluid() == Fluids.EMPTY || salt.amount() <= 0 || this.inputItem.length != 0 || this.inputFluid.length != 0)
			throw new IllegalArgumentException("Salt separator requires a salt batch and no other inputs: " + getInternalName());
		// A salt_amount of 0 throws, as does a mixture entry of -1, NaN or infinity, or one with
		// an empty name; {"u233": 0.5} passes.
		for (Map.Entry<String, Double> entry : salt.mixture().entrySet())
			if (entry.getKey().isEmpty() || !Double.isFinite(entry.getValue()) || entry.getValue() <= 0)
				throw new IllegalArgumentException("Invalid salt mixture entry " + entry.getKey() + " in " + getInternalName());
	}
}

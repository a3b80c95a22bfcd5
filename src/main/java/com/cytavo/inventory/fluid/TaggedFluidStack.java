/*
 * Holds an immutable fluid, amount and component patch, with custom data carried as one component.
 * The main constructor turns every zero-amount stack into the empty fluid with no components, so
 * all empty stacks equal EMPTY. Callers read a copied custom-data tag through data and hand back a
 * changed tag through withData, which rebuilds only that component. save, load and the two codecs
 * persist or transmit the same three fields.
 */
package com.cytavo.inventory.fluid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/// Immutable fluid parcel whose identity is the fluid, amount, and non-amount component patch.
public final class TaggedFluidStack {
	/**
	 * amount is range-checked to be non-negative, and a missing components field decodes as an
	 * empty patch before the constructor applies its own checks.
	 */
	public static final Codec<TaggedFluidStack> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			BuiltInRegistries.FLUID.byNameCodec().fieldOf("fluid").forGetter(TaggedFluidStack::fluid),
			Codec.intRange(0, Integer.MAX_VALUE).fieldOf("amount").forGetter(TaggedFluidStack::amount),
			DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY)
					.forGetter(TaggedFluidStack::components)
	).apply(instance, (fluid, amount, components) -> new TaggedFluidStack(fluid, amount, components)));

	/**
	 * Decoding goes through the same constructor, so a negative amount, or a positive amount of
	 * the empty fluid, throws.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, TaggedFluidStack> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.registry(Registries.FLUID),
			TaggedFluidStack::fluid,
			ByteBufCodecs.VAR_INT,
			TaggedFluidStack::amount,
			DataComponentPatch.STREAM_CODEC,
			TaggedFluidStack::components,
			(fluid, amount, components) -> new TaggedFluidStack(fluid, amount, components)
	);

	public static final TaggedFluidStack EMPTY = new TaggedFluidStack(Fluids.EMPTY, 0, DataComponentPatch.EMPTY);

	private final Fluid fluid;
	private final int amount;
	private final DataComponentPatch components;

	/**
	 * An empty tag yields an empty patch rather than an empty custom-data entry, matching what
	 * withData produces.
	 */
	public TaggedFluidStack(Fluid fluid, int amount, CompoundTag data) {
		this(fluid, amount, data.isEmpty()
				? DataComponentPatch.EMPTY
				: DataComponentPatch.builder().set(DataComponents.CUSTOM_DATA, CustomData.of(data)).build());
	}

	public TaggedFluidStack(Fluid fluid, int amount) {
		this(fluid, amount, DataComponentPatch.EMPTY);
	}

	/**
	 * A negative amount, or a positive amount of the empty fluid, throws. Zero normalizes: new
	 * TaggedFluidStack(water, 0, patch) stores the empty fluid and an empty patch, and equals
	 * EMPTY.
	 */
	public TaggedFluidStack(Fluid fluid, int amount, DataComponentPatch components) {
		if (amount < 0 || amount > 0 && fluid == Fluids.EMPTY)
			throw new IllegalArgumentException("Invalid tagged fluid amount " + amount + " for " + fluid);
		this.fluid = amount == 0 ? Fluids.EMPTY : fluid;
		this.amount = amount;
		this.components = amount == 0 ? DataComponentPatch.EMPTY : components;
	}

	public Fluid fluid() { return this.fluid; }
	public int amount() { return this.amount; }
	public boolean isEmpty() { return this.amount == 0; }
	public DataComponentPatch components() { return this.components; }

	/**
	 * Returns a copied tag, or a new empty one when the patch has no custom data, so callers may
	 * change it without affecting this stack.
	 */
	public CompoundTag data() {
		CustomData data = this.components.get(DataComponentMap.EMPTY, DataComponents.CUSTOM_DATA);
		return data == null ? new CompoundTag() : data.copyTag();
	}

	/**
	 * The same amount returns this, and zero passes through the constructor and becomes empty.
	 */
	public TaggedFluidStack withAmount(int amount) {
		return amount == this.amount ? this : new TaggedFluidStack(this.fluid, amount, this.components);
	}

	/**
	 * Keeps every other component, removals included, and sets custom data only for a non-empty
	 * tag, so clearing the data drops the component. Unchanged data returns this.
	 */
	public TaggedFluidStack withData(CompoundTag data) {
		if (data().equals(data))
			return this;
		DataComponentPatch.SplitResult split = this.components.forget(type -> type == DataComponents.CUSTOM_DATA).split();
		DataComponentPatch.Builder builder = DataComponentPatch.builder().set(split.added());
		split.removed().forEach(builder::remove);
		if (!data.isEmpty())
			builder.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
		return new TaggedFluidStack(this.fluid, this.amount, builder.build());
	}

	/**
	 * Ignores amount but compares the whole patch, custom data included.
	 */
	public boolean sameFluidAndData(TaggedFluidStack other) {
		return this.fluid == other.fluid && this.components.equals(other.components);
	}

	/**
	 * Compares patches with custom data removed, so stacks that differ only in their tags match.
	 */
	public boolean sameOtherComponents(TaggedFluidStack other) {
		return this.components.forget(type -> type == DataComponents.CUSTOM_DATA)
				.equals(other.components.forget(type -> type == DataComponents.CUSTOM_DATA));
	}

	public CompoundTag save() {
		return save(NbtOps.INSTANCE);
	}

	/**
	 * RegistryOps lets component codecs that refer to registry entries encode them.
	 */
	public CompoundTag save(HolderLookup.Provider registries) {
		return save(RegistryOps.create(NbtOps.INSTANCE, registries));
	}

	private CompoundTag save(DynamicOps<Tag> ops) {
		CompoundTag saved = new CompoundTag();
		saved.putString("fluid", BuiltInRegistries.FLUID.getKey(this.fluid).toString());
		saved.putInt("amount", this.amount);
		saved.put("components", DataComponentPatch.CODEC.encodeStart(ops, this.components).getOrThrow());
		return saved;
	}

	public static TaggedFluidStack load(CompoundTag saved) {
		return load(saved, NbtOps.INSTANCE);
	}

	public static TaggedFluidStack load(CompoundTag saved, HolderLookup.Provider registries) {
		return load(saved, RegistryOps.create(NbtOps.INSTANCE, registries));
	}

	/**
	 * A missing field or an unknown fluid id throws, and the constructor validates the amount.
	 */
	private static TaggedFluidStack load(CompoundTag saved, DynamicOps<Tag> ops) {
		Identifier id = Identifier.parse(saved.getString("fluid").orElseThrow());
		Fluid fluid = BuiltInRegistries.FLUID.getOptional(id)
				.orElseThrow(() -> new IllegalArgumentException("Unknown tagged fluid " + id));
		return new TaggedFluidStack(
				fluid,
				saved.getInt("amount").orElseThrow(),
				DataComponentPatch.CODEC.parse(ops, saved.getCompound("components").orElseThrow()).getOrThrow()
		);
	}

	/**
	 * Equality needs a matching amount, the identical fluid and an equal patch, and hashCode below
	 * mixes the same three fields.
	 */
	@Override
	public boolean equals(Object other) {
		return other instanceof TaggedFluidStack stack && this.amount == stack.amount && sameFluidAndData(stack);
	}

	@Override
	public int hashCode() {
		return 31 * (31 * this.fluid.hashCode() + this.amount) + this.components.hashCode();
	}
}

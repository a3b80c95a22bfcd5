// Stand-in for the host mod (com.hbm): com.hbm.inventory.recipes.loader.GenericRecipe, written from the addon's callers.
package com.hbm.inventory.recipes.loader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import com.hbm.inventory.fluid.FluidStackNTM;
import com.hbm.inventory.recipes.ingredient.CountIngredient;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.random.Weighted;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;

import org.jspecify.annotations.Nullable;

/**
 * A machine recipe of the host's recipe tables: item inputs (with counts), fluid inputs and outputs,
 * item outputs (each a weighted list of stacks), duration in ticks, power per tick and the blueprint
 * pools that unlock it. Recipes are read with {@link #mapCodec} (fields name, duration, power,
 * input_items, input_fluids, output_items, output_fluids, pools) and sent with {@link #streamCodec}.
 */
public abstract class GenericRecipe {
    private static final ResourceKey<net.minecraft.core.Registry<Recipe<?>>> RECIPE_REGISTRY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("recipe"));

    protected final String name;
    public CountIngredient[] inputItem = new CountIngredient[0];
    public FluidStackNTM[] inputFluid = new FluidStackNTM[0];
    public FluidStackNTM[] outputFluid = new FluidStackNTM[0];
    protected WeightedList<ItemStack>[] outputItem = emptyOutputs();
    public int duration;
    public long power;
    protected String[] pools = new String[0];

    public GenericRecipe(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    private static WeightedList<ItemStack>[] emptyOutputs() {
        return new WeightedList[0];
    }

    /** The table this recipe belongs to. */
    public abstract GenericRecipes<?, ?> table();

    public String getInternalName() {
        return name;
    }

    /** The recipe's id, when its name is a namespaced id. */
    public @Nullable ResourceKey<Recipe<?>> recipeId() {
        Identifier id = name.contains(":") ? Identifier.tryParse(name) : null;
        return id == null ? null : ResourceKey.create(RECIPE_REGISTRY, id);
    }

    public WeightedList<ItemStack>[] outputItems() {
        return outputItem;
    }

    public boolean isPooled() {
        return pools.length > 0;
    }

    public String[] getPools() {
        return pools;
    }

    /** The stack a recipe selector shows for this recipe: its first item output, or nothing. */
    public ItemStack getIcon() {
        for (WeightedList<ItemStack> output : outputItem)
            if (!output.unwrap().isEmpty()) return output.unwrap().getFirst().value().copy();
        return ItemStack.EMPTY;
    }

    /** Tooltip lines describing the recipe: its name, then its duration and power. */
    public List<Component> print() {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal(name));
        lines.add(Component.literal(duration + " ticks"));
        if (power > 0L) lines.add(Component.literal(power + " HE/t"));
        return lines;
    }

    /** Checks the recipe once it is read; a malformed recipe throws. */
    public void materialize() {
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("Recipe without a name");
        if (duration < 0 || power < 0L) throw new IllegalArgumentException("Negative duration or power: " + name);
        for (CountIngredient input : inputItem) if (input.count() <= 0) throw new IllegalArgumentException("Input count below 1: " + name);
        for (WeightedList<ItemStack> output : outputItem)
            if (output.unwrap().isEmpty()) throw new IllegalArgumentException("Empty output: " + name);
    }

    // ----- reading and sending -----

    private static final MapCodec<String> NAME = Codec.STRING.fieldOf("name");
    private static final MapCodec<Integer> DURATION = Codec.INT.optionalFieldOf("duration", 0);
    private static final MapCodec<Long> POWER = Codec.LONG.optionalFieldOf("power", 0L);
    private static final MapCodec<List<CountIngredient>> INPUT_ITEMS = CountIngredient.CODEC.listOf().optionalFieldOf("input_items", List.of());
    private static final MapCodec<List<FluidStackNTM>> INPUT_FLUIDS = FluidStackNTM.CODEC.listOf().optionalFieldOf("input_fluids", List.of());
    private static final MapCodec<List<ItemStack>> OUTPUT_ITEMS = ItemStack.CODEC.listOf().optionalFieldOf("output_items", List.of());
    private static final MapCodec<List<FluidStackNTM>> OUTPUT_FLUIDS = FluidStackNTM.CODEC.listOf().optionalFieldOf("output_fluids", List.of());
    private static final MapCodec<List<String>> POOLS = Codec.STRING.listOf().optionalFieldOf("pools", List.of());

    public static <R extends GenericRecipe> MapCodec<R> mapCodec(Function<String, R> factory) {
        return mapCodec(factory, MapCodec.unit(Boolean.TRUE), (recipe, unused) -> {
        }, recipe -> Boolean.TRUE);
    }

    /** The base fields plus one more, read into the recipe with the setter and written from the getter. */
    public static <R extends GenericRecipe, X> MapCodec<R> mapCodec(Function<String, R> factory, MapCodec<X> extra,
                                                                    BiConsumer<R, X> setter, Function<R, X> getter) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<R> decode(DynamicOps<T> ops, Map<String, T> input) {
                DataResult<String> name = NAME.decode(ops, input);
                if (name.isError()) return DataResult.error(name.messageSupplier());
                R recipe = factory.apply(name.getOrThrow());
                DataResult<?>[] parts = {
                        DURATION.decode(ops, input).map(value -> recipe.duration = value),
                        POWER.decode(ops, input).map(value -> recipe.power = value),
                        INPUT_ITEMS.decode(ops, input).map(value -> recipe.inputItem = value.toArray(CountIngredient[]::new)),
                        INPUT_FLUIDS.decode(ops, input).map(value -> recipe.inputFluid = value.toArray(FluidStackNTM[]::new)),
                        OUTPUT_ITEMS.decode(ops, input).map(value -> recipe.outputItem = deterministic(value)),
                        OUTPUT_FLUIDS.decode(ops, input).map(value -> recipe.outputFluid = value.toArray(FluidStackNTM[]::new)),
                        POOLS.decode(ops, input).map(value -> recipe.pools = value.toArray(String[]::new)),
                        extra.decode(ops, input).map(value -> {
                            setter.accept(recipe, value);
                            return value;
                        })
                };
                for (DataResult<?> part : parts) if (part.isError()) return DataResult.error(part.messageSupplier());
                return DataResult.success(recipe);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(R recipe, DynamicOps<T> ops, Map<String, T> into) {
                Map<String, T> map = new HashMap<>(into);
                List<Function<Map<String, T>, DataResult<Map<String, T>>>> steps = List.of(
                        m -> NAME.encode(recipe.name, ops, m),
                        m -> DURATION.encode(recipe.duration, ops, m),
                        m -> POWER.encode(recipe.power, ops, m),
                        m -> INPUT_ITEMS.encode(List.of(recipe.inputItem), ops, m),
                        m -> INPUT_FLUIDS.encode(List.of(recipe.inputFluid), ops, m),
                        m -> OUTPUT_ITEMS.encode(firstOfEach(recipe.outputItem), ops, m),
                        m -> OUTPUT_FLUIDS.encode(List.of(recipe.outputFluid), ops, m),
                        m -> POOLS.encode(List.of(recipe.pools), ops, m),
                        m -> extra.encode(getter.apply(recipe), ops, m));
                for (Function<Map<String, T>, DataResult<Map<String, T>>> step : steps) {
                    DataResult<Map<String, T>> part = step.apply(map);
                    if (part.isError()) return part;
                    map = part.getOrThrow();
                }
                return DataResult.success(map);
            }
        };
    }

    public static <R extends GenericRecipe> StreamCodec<RegistryFriendlyByteBuf, R> streamCodec(Function<String, R> factory) {
        return streamCodec(factory, StreamCodec.of((buffer, unused) -> {
        }, buffer -> Boolean.TRUE), (recipe, unused) -> {
        }, recipe -> Boolean.TRUE);
    }

    /** The base fields plus one more, as {@link #mapCodec(Function, MapCodec, BiConsumer, Function)}. */
    public static <R extends GenericRecipe, X> StreamCodec<RegistryFriendlyByteBuf, R> streamCodec(
            Function<String, R> factory, StreamCodec<RegistryFriendlyByteBuf, X> extra, BiConsumer<R, X> setter, Function<R, X> getter) {
        StreamCodec<RegistryFriendlyByteBuf, CountIngredient> ingredients = ByteBufCodecs.fromCodecWithRegistries(CountIngredient.CODEC);
        StreamCodec<RegistryFriendlyByteBuf, FluidStackNTM> fluids = ByteBufCodecs.fromCodecWithRegistries(FluidStackNTM.CODEC);
        return StreamCodec.of((buffer, recipe) -> {
            ByteBufCodecs.STRING_UTF8.encode(buffer, recipe.name);
            buffer.writeVarInt(recipe.duration);
            buffer.writeVarLong(recipe.power);
            buffer.writeVarInt(recipe.inputItem.length);
            for (CountIngredient input : recipe.inputItem) ingredients.encode(buffer, input);
            writeFluids(buffer, fluids, recipe.inputFluid);
            List<ItemStack> outputs = firstOfEach(recipe.outputItem);
            buffer.writeVarInt(outputs.size());
            for (ItemStack output : outputs) ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, output);
            writeFluids(buffer, fluids, recipe.outputFluid);
            buffer.writeVarInt(recipe.pools.length);
            for (String pool : recipe.pools) ByteBufCodecs.STRING_UTF8.encode(buffer, pool);
            extra.encode(buffer, getter.apply(recipe));
        }, buffer -> {
            R recipe = factory.apply(ByteBufCodecs.STRING_UTF8.decode(buffer));
            recipe.duration = buffer.readVarInt();
            recipe.power = buffer.readVarLong();
            CountIngredient[] inputs = new CountIngredient[buffer.readVarInt()];
            for (int i = 0; i < inputs.length; i++) inputs[i] = ingredients.decode(buffer);
            recipe.inputItem = inputs;
            recipe.inputFluid = readFluids(buffer, fluids);
            List<ItemStack> outputs = new ArrayList<>();
            for (int i = buffer.readVarInt(); i > 0; i--) outputs.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer));
            recipe.outputItem = deterministic(outputs);
            recipe.outputFluid = readFluids(buffer, fluids);
            String[] pools = new String[buffer.readVarInt()];
            for (int i = 0; i < pools.length; i++) pools[i] = ByteBufCodecs.STRING_UTF8.decode(buffer);
            recipe.pools = pools;
            setter.accept(recipe, extra.decode(buffer));
            return recipe;
        });
    }

    private static void writeFluids(RegistryFriendlyByteBuf buffer, StreamCodec<RegistryFriendlyByteBuf, FluidStackNTM> codec, FluidStackNTM[] fluids) {
        buffer.writeVarInt(fluids.length);
        for (FluidStackNTM fluid : fluids) codec.encode(buffer, fluid);
    }

    private static FluidStackNTM[] readFluids(RegistryFriendlyByteBuf buffer, StreamCodec<RegistryFriendlyByteBuf, FluidStackNTM> codec) {
        FluidStackNTM[] fluids = new FluidStackNTM[buffer.readVarInt()];
        for (int i = 0; i < fluids.length; i++) fluids[i] = codec.decode(buffer);
        return fluids;
    }

    /** Each stack as a one-entry weighted list. */
    @SuppressWarnings("unchecked")
    protected static WeightedList<ItemStack>[] deterministic(List<ItemStack> stacks) {
        WeightedList<ItemStack>[] lists = new WeightedList[stacks.size()];
        for (int i = 0; i < lists.length; i++) lists[i] = WeightedList.of(List.of(new Weighted<>(stacks.get(i), 1)));
        return lists;
    }

    private static List<ItemStack> firstOfEach(WeightedList<ItemStack>[] outputs) {
        List<ItemStack> stacks = new ArrayList<>();
        for (WeightedList<ItemStack> output : outputs) stacks.add(output.unwrap().getFirst().value());
        return stacks;
    }
}

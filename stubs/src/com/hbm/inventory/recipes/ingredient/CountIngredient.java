// Stand-in for the host mod (com.hbm): com.hbm.inventory.recipes.ingredient.CountIngredient, written from the addon's callers.
package com.hbm.inventory.recipes.ingredient;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

import org.jspecify.annotations.Nullable;

/** An ingredient with a count: {@code count} items that the ingredient (or item tag) accepts. */
public final class CountIngredient {
    public static final Codec<CountIngredient> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Ingredient.CODEC.fieldOf("ingredient").forGetter(CountIngredient::ingredient),
            Codec.INT.optionalFieldOf("count", 1).forGetter(CountIngredient::count)
    ).apply(instance, CountIngredient::new));

    private final @Nullable Ingredient ingredient;
    private final @Nullable TagKey<Item> tag;
    private final int count;

    public CountIngredient(Ingredient ingredient, int count) {
        this.ingredient = ingredient;
        this.tag = null;
        this.count = count;
    }

    private CountIngredient(TagKey<Item> tag, int count) {
        this.ingredient = null;
        this.tag = tag;
        this.count = count;
    }

    /** {@code count} items of the tag (read when tested, so tags bound later count). */
    public static CountIngredient of(TagKey<Item> tag, int count) {
        return new CountIngredient(tag, count);
    }

    public int count() {
        return count;
    }

    /** The ingredient; for a tag, the items the tag holds now. */
    public Ingredient ingredient() {
        if (ingredient != null) return ingredient;
        return Ingredient.of(tagItems().toArray(Item[]::new));
    }

    private List<Item> tagItems() {
        List<Item> items = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) if (new ItemStack(item).is(tag)) items.add(item);
        return items;
    }

    /** Whether the stack is of an accepted item (its count not checked). */
    public boolean test(ItemStack stack) {
        if (stack.isEmpty()) return false;
        return tag != null ? stack.is(tag) : ingredient.test(stack);
    }

    /** Whether the stack is of an accepted item and holds at least the count. */
    public boolean matchesItem(ItemStack stack) {
        return test(stack) && stack.getCount() >= count;
    }

    /** One stack of the count per accepted item. */
    public List<ItemStack> displayStacks() {
        List<ItemStack> stacks = new ArrayList<>();
        if (tag != null) for (Item item : tagItems()) stacks.add(new ItemStack(item, count));
        else ingredient.items().forEach(holder -> stacks.add(new ItemStack(holder.value(), count)));
        return stacks;
    }

    /** The display stack shown at the time: each accepted item in turn for {@code periodTicks} x 50 ms. */
    public ItemStack extractForCyclingDisplay(long millis, int periodTicks) {
        List<ItemStack> stacks = displayStacks();
        if (stacks.isEmpty()) return ItemStack.EMPTY;
        long step = millis / (Math.max(1, periodTicks) * 50L);
        return stacks.get((int) Math.floorMod(step, (long) stacks.size()));
    }
}

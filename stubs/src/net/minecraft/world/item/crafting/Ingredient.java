// Stand-in for Minecraft: net.minecraft.world.item.crafting.Ingredient, written from the addon's callers.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** The items a recipe slot accepts. */
public final class Ingredient implements Predicate<ItemStack> {
    /**
     * Only a JSON list of item ids decodes here; Minecraft's codec also takes a single id or an
     * item tag.
     */
    public static final Codec<Ingredient> CODEC = Item.CODEC.listOf().xmap(Ingredient::new, ingredient -> ingredient.items);

    private final List<Holder<Item>> items;

    private Ingredient(List<Holder<Item>> items) {
        this.items = List.copyOf(items);
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(item -> item.asItem().builtInRegistryHolder()).map(holder -> (Holder<Item>) holder).toList());
    }

    public Stream<Holder<Item>> items() {
        return items.stream();
    }

    @Override
    public boolean test(ItemStack stack) {
        for (Holder<Item> item : items)
            if (stack.is(item.value()))
                return true;
        return false;
    }
}

/*
 * Turns nine identical restorable PWR debris items back into the block they came from. origin()
 * does all validation and is shared by matching and assembly. The block state stored in the ORIGIN
 * component is rebuilt as a block item whose BLOCK_STATE component lists every property value.
 */
package com.cytavo.inventory.recipes;

import com.hbm.inventory.recipes.crafting.HbmCustomRecipe;
import com.hbm.inventory.recipes.ingredient.RecipeInputState;
import com.cytavo.blockentity.machine.pwr.PWRDebrisOrigin;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.items.machine.PWRDebrisItem;
import com.mojang.serialization.MapCodec;

import java.util.HashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jspecify.annotations.Nullable;

public final class PWRDebrisRestoration extends HbmCustomRecipe {
    public static final PWRDebrisRestoration INSTANCE = new PWRDebrisRestoration();
    public static final RecipeSerializer<PWRDebrisRestoration> SERIALIZER =
            new RecipeSerializer<>(MapCodec.unit(INSTANCE), StreamCodec.unit(INSTANCE));

    /**
     * A null return means no match.
     */
    private static @Nullable PWRDebrisOrigin origin(CraftingInput input) {
        // All nine cells must be filled, so any missing piece fails the match.
        if (input.width() != 3 || input.height() != 3 || input.ingredientCount() != 9) return null;
        ItemStack first = input.getItem(0);
        if (!(first.getItem() instanceof PWRDebrisItem debris && debris.canRestore)) return null;
        PWRDebrisOrigin source = first.get(CursedDataComponents.ORIGIN.get());
        // Blocks with no item form map to AIR and are rejected, because new ItemStack would be
        // empty.
        if (source == null || source.state().getBlock().asItem() == Items.AIR) return null;
        // Each of the other eight stacks must have the same item and the same components as the
        // first, so all nine share one origin state.
        for (int slot = 1; slot < 9; slot++)
            if (!ItemStack.isSameItemSameComponents(first, input.getItem(slot))) return null;
        return source;
    }

    @Override
    protected boolean matchesInput(CraftingInput input, Level level) {
        return origin(input) != null;
    }

    @Override
    public boolean acceptsInputState(CraftingInput input,int slot,ItemStack output) {
        return RecipeInputState.only(input.getItem(slot),CursedDataComponents.ORIGIN.get());
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        PWRDebrisOrigin source = origin(input);
        if (source == null) return ItemStack.EMPTY;
        BlockState state = source.state();
        ItemStack stack = new ItemStack(state.getBlock());
        var properties = new HashMap<String,String>();
        // Each property is stored by its serialized name. For example, a facing property with
        // value north becomes "facing" -> "north", so a placed block can get back its state.
        for (Property<?> property : state.getProperties())
            properties.put(property.getName(), name(state,property));
        // Blocks without properties get no BLOCK_STATE component, leaving the stack as a plain
        // block item.
        if (!properties.isEmpty())
            stack.set(DataComponents.BLOCK_STATE,new BlockItemStateProperties(properties));
        return stack;
    }

    /**
     * The type parameter binds the wildcard property, so getValue's result can be passed back to
     * that property's getName.
     */
    private static <T extends Comparable<T>> String name(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    @Override
    public RecipeSerializer<PWRDebrisRestoration> getSerializer() {
        return SERIALIZER;
    }
}

/*
 * Builds PWR debris item stacks from a destroyed block's state and registers the recipe serializer
 * used to restore them. fragment picks an item by debris kind, swaps it for the shard when the
 * block's registry id contains "glass", and stamps the original block state onto the stack as an
 * origin component.
 */
package com.cytavo.items.machine;

import com.hbm.registration.Reg;
import com.hbm.registration.Registrar;
import com.hbm.registration.RegistryHandle;
import com.cytavo.blockentity.machine.pwr.PWRDebrisKind;
import com.cytavo.blockentity.machine.pwr.PWRDebrisOrigin;
import com.cytavo.inventory.recipes.PWRDebrisRestoration;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.items.CursedItems;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.state.BlockState;

public final class PWRDebrisItems {
    public static final RegistryHandle<RecipeSerializer<PWRDebrisRestoration>> RESTORATION =
        Registrar.registerRecipeSerializer("cytavo:pwr_debris_restoration", PWRDebrisRestoration.SERIALIZER);

    /** Debris item that records the block it came from; glass blocks always give shards. */
    public static ItemStack fragment(PWRDebrisKind kind, BlockState original) {
        // BLANK and SHRAPNEL kinds give shrapnel; every other kind gives a piece.
        Reg.Handle<PWRDebrisItem> item = kind == PWRDebrisKind.BLANK || kind == PWRDebrisKind.SHRAPNEL
            ? CursedItems.LWR_SHRAPNEL
            : CursedItems.LWR_PIECE;
        if (BuiltInRegistries.BLOCK.getKey(original.getBlock()).toString().contains("glass"))
            item = CursedItems.LWR_SHARD;
        ItemStack stack = new ItemStack(item.get());
        stack.set(CursedDataComponents.ORIGIN.get(), new PWRDebrisOrigin(original));
        return stack;
    }

    /**
     * The body is empty, but calling it initializes the class, which runs the RESTORATION
     * registration above.
     */
    public static void register() {
    }
}

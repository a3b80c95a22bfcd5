/*
 * Turns an item entity into shredder output in place: it finds the matching shredder recipe, rolls
 * it once per item in the stack, drops the total as stacks no larger than the output's maximum
 * size at the entity's position and removes the entity. Items with no recipe, an empty output or
 * output tagged as generic dust are left untouched.
 */
package com.cytavo.blockentity.machine.turbine;

import com.hbm.inventory.recipes.ShredderRecipe;
import com.hbm.inventory.recipes.ShredderRecipes;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

public final class TurbineShredding {
    private TurbineShredding() {}

    public static void grind(ServerLevel level,ItemEntity item) {
        ItemStack stack = item.getItem();
        ShredderRecipe recipe = (ShredderRecipe)ShredderRecipes.INSTANCE.findByItem(stack,row -> row.input().ingredient().test(stack));
        if (recipe == null)
            return;
        ItemStack output = recipe.output();
        if (output.isEmpty() || output.is(TurbineDustTag.GENERIC_DUST))
            return;
        int amount = 0;
        // addExact throws instead of wrapping if the summed rolls exceed the int range.
        for(int i = 0;i<stack.getCount();i++)
            amount = Math.addExact(amount,recipe.roll().getCount());
        // Example: 100 outputs with a maximum stack of 64 drop as 64 and then 36.
        while(amount > 0) {
            int count = Math.min(amount,output.getMaxStackSize());
            Containers.dropItemStack(level,item.getX(),item.getY(),item.getZ(),output.copyWithCount(count));
            amount -= count;
        }
        item.discard();
    }
}

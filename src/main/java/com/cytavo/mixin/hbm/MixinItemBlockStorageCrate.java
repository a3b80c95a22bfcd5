/*
 * Adds hint lines before the storage crate item's own tooltip lines. It reads the crate type from
 * the block the item places: safe crates get nothing extra, tungsten crates get a red description
 * line followed by the labelling hint, and every other type gets only the labelling hint. The
 * original method is not cancelled, so its lines follow.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.machine.storage.CrateType;
import com.hbm.blocks.machine.storage.CrateBlock;
import com.hbm.items.block.StorageCrateBlockItem;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = StorageCrateBlockItem.class,remap = false)
public abstract class MixinItemBlockStorageCrate {
    @Inject(method = "appendHoverText",at = @At("HEAD"))
    private void cytavo$labelHint(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> output, TooltipFlag flag, CallbackInfo ci) {
        // The casts through Object let the mixin reach the target's getBlock() and read
        // crateType(); this assumes the item always places a CrateBlock, otherwise the cast throws
        // ClassCastException.
        CrateType type = ((CrateBlock)(Object)((StorageCrateBlockItem)(Object)this).getBlock()).crateType();
        if (type == CrateType.SAFE) return;
        if (type == CrateType.TUNGSTEN)
            output.accept(Component.translatable("tile.crate_tungsten.desc").withStyle(ChatFormatting.RED));
        // Tungsten crates fall through to this line as well, so they show two added lines.
        output.accept(Component.translatable("desc.cytavo.crate_labelling"));
    }
}

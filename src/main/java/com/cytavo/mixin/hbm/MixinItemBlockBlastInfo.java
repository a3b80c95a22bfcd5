/*
 * Hides the whole tooltip of the blast-info block item when it places the asphalt block, by
 * cancelling appendHoverText at its start so none of the original lines are added; items for every
 * other block keep their normal tooltip.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blocks.ModBlocks;
import com.hbm.items.block.BlastInfoBlockItem;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BlastInfoBlockItem.class)
public abstract class MixinItemBlockBlastInfo extends BlockItem {
    /**
     * Extending BlockItem lets the mixin call getBlock() on the target; this constructor only
     * satisfies the compiler.
     */
    protected MixinItemBlockBlastInfo(Block block, Properties properties) {
        super(block, properties);
    }

    @Inject(method = "appendHoverText",at = @At("HEAD"),cancellable = true)
    private void cursed$plainAsphaltTooltip(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltipAdder, TooltipFlag flag, CallbackInfo ci) {
        // Compares against the registered block instance, so only the exact asphalt block triggers
        // the cancel.
        if (getBlock() == ModBlocks.ASPHALT.get()) ci.cancel();
    }
}

/*
 * Makes the lens item a DfcLens with fixed stats shared by every stack: a wear limit of
 * 432,000,000, field, drain and energy modifiers of 1, and fixed outer and inner colors. When
 * DfcRuntimeData.enabled() is true, the tooltip and the durability bar come from DfcLensTooltip,
 * which reads the stack; when it is false, all four hooks fall back to the original item behavior,
 * so the same switch decides every one of them.
 */
package com.cytavo.mixin.hbm;

import com.hbm.items.machine.LensItem;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.cytavo.items.machine.DfcLens;
import com.cytavo.items.machine.DfcLensTooltip;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LensItem.class,remap = false)
public abstract class MixinItemLens extends Item implements DfcLens {
    protected MixinItemLens(Properties properties) {
        super(properties);
    }

    @Override
    public long dfc$maximumWear() {
        return 432_000_000L;
    }
    @Override
    public float dfc$fieldModifier() {
        return 1F;
    }
    @Override
    public float dfc$drainModifier() {
        return 1F;
    }
    @Override
    public float dfc$energyModifier() {
        return 1F;
    }
    @Override
    public int dfc$outerColor() {
        return 0xC222C;
    }
    @Override
    public int dfc$innerColor() {
        return 0x7F7F7F;
    }

    /**
     * When enabled, the original tooltip is cancelled so only DfcLensTooltip's lines appear; when
     * disabled, the original runs untouched.
     */
    @Inject(method = "appendHoverText",at = @At("HEAD"),cancellable = true)
    private void cytavo$tooltip(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> consumer, TooltipFlag tooltipFlag, CallbackInfo ci) {
        if (DfcRuntimeData.enabled()) {
            DfcLensTooltip.append(stack, consumer);
            ci.cancel();
        }
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar is hidden only when the wear reported by DfcLensTooltip is exactly zero.
        return DfcRuntimeData.enabled() ? DfcLensTooltip.wear(stack) != 0 : super.isBarVisible(stack);
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Width and color come from the same helper that supplies the wear, so the bar stays
        // consistent with its visibility check.
        return DfcRuntimeData.enabled() ? DfcLensTooltip.width(stack) : super.getBarWidth(stack);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return DfcRuntimeData.enabled() ? DfcLensTooltip.color(stack) : super.getBarColor(stack);
    }
}

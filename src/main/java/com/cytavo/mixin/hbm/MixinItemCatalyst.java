/*
 * Turns each catalyst item into a DfcCatalyst holding its own power and modifier stats, which
 * dfc$properties sets and the getters read back. The tooltip is replaced entirely with the melting
 * point, three percentage modifiers colored by whether they help or hurt, a blank line and a
 * containment note. The durability bar is always shown and is driven by the stack's
 * CATALYST_DAMAGE value, read as 0 to 100, which shrinks the bar and fades its color from the
 * item's color toward a dark gray, blinking red past two thirds.
 */
package com.cytavo.mixin.hbm;

import com.hbm.items.machine.CatalystItem;
import com.hbm.util.GameTime;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.items.machine.DfcCatalyst;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = CatalystItem.class,remap = false)
public abstract class MixinItemCatalyst extends Item implements DfcCatalyst {
    protected MixinItemCatalyst(Properties properties) {
        super(properties);
    }
    /**
     * Stored on the shared Item instance, so every stack of one catalyst has the same stats; all
     * are zero until dfc$properties runs.
     */
    @Unique private long cytavo$power;
    @Unique private float cytavo$powerModifier;
    @Unique private float cytavo$heatModifier;
    @Unique private float cytavo$fuelModifier;
    @Unique private int cytavo$melting;

    @Override
    public void dfc$properties(long power, float powerMod, float heatMod, float fuelMod, int meltingPoint) {
        cytavo$power = power;
        cytavo$powerModifier = powerMod;
        cytavo$heatModifier = heatMod;
        cytavo$fuelModifier = fuelMod;
        cytavo$melting = meltingPoint;
    }
    @Override public long dfc$absolutePower() { return cytavo$power; }
    @Override public float dfc$powerModifier() { return cytavo$powerModifier; }
    @Override public float dfc$heatModifier() { return cytavo$heatModifier; }
    @Override public float dfc$fuelModifier() { return cytavo$fuelModifier; }
    @Override
    public int dfc$meltingTemperature() {
        // The registry key in the message identifies which catalyst was left without properties.
        if (cytavo$melting == 0) throw new IllegalStateException("Missing DFC catalyst properties: "+ BuiltInRegistries.ITEM.getKey(this));
        return cytavo$melting;
    }

    /**
     * @reason add melting point info
     */
    @Override
    @Overwrite
    public void appendHoverText(ItemStack stack,TooltipContext context,TooltipDisplay display,Consumer<Component> adder,TooltipFlag flag) {
        adder.accept(Component.translatable("desc.cytavo.dfc.catalyst.melting",dfc$meltingTemperature()).withStyle(ChatFormatting.GOLD));
        // Power counts as good at or above 1, while heat and fuel count as good only at or below
        // 1; the sign flag adds a plus only for values that pass its check, so power at exactly 1
        // reads +0.0 while heat at 1 reads 0.0, and values below 1 carry their own minus sign.
        modifier(adder, "desc.cytavo.dfc.catalyst.energy", cytavo$powerModifier, cytavo$powerModifier >= 1F, cytavo$powerModifier >= 1F ? ChatFormatting.GREEN : ChatFormatting.RED);
        modifier(adder, "desc.cytavo.dfc.catalyst.heat", cytavo$heatModifier, cytavo$heatModifier > 1F, cytavo$heatModifier > 1F ? ChatFormatting.RED : ChatFormatting.GREEN);
        modifier(adder, "desc.cytavo.dfc.catalyst.fuel", cytavo$fuelModifier, cytavo$fuelModifier > 1F, cytavo$fuelModifier > 1F ? ChatFormatting.RED : ChatFormatting.GREEN);
        adder.accept(Component.empty());
        adder.accept(Component.translatable("desc.cytavo.dfc.catalyst.containment").withStyle(ChatFormatting.LIGHT_PURPLE));
    }

    @Shadow
    public abstract int getColor();

    @Unique
    private static void modifier(Consumer<Component> adder, String key, float modifier, boolean sign, ChatFormatting formatting) {
        // Converts a multiplier into a percent change with one decimal: 1.25 gives round(1250) *
        // 0.1 - 100 = 25.0, and 0.8 gives 80.0 - 100 = -20.0.
        double value = Math.round(modifier * 1_000) * 0.1 - 100;
        adder.accept(Component.translatable(key, Component.translatable("unit.percent", (sign ? "+" : "") + value).withStyle(formatting)));
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return true;
    }
    @Override
    public int getBarWidth(ItemStack stack) {
        // Damage 0 gives the full width 13, 50 gives round(6.5) = 7, and 100 gives 0, so damage is
        // expected to stay within 0 to 100.
        return (int)Math.round(13-stack.getOrDefault(CursedDataComponents.CATALYST_DAMAGE.get(), 0.0)*.13);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        double fac = stack.getOrDefault(CursedDataComponents.CATALYST_DAMAGE.get(), 0.0)/100;
        // Above about two thirds damage the bar blinks, showing pure red for 200 of every 400
        // milliseconds counted by GameTime.millis().
        if (fac > 0.666 && Math.floorMod(GameTime.millis(),400)>=200) return 0xFF0000;
        int color = this.getColor();
        // Each channel moves linearly from the catalyst's own color at fac 0 toward 0.1 of full
        // scale at fac 1; for a channel of 255 at fac 0.5, round((1 + (0.1 - 1) * 0.5) * 255) =
        // round(140.25) = 140.
        int r = (int)Math.round(((color>>>16&255)/255D+(.1-(color>>>16&255)/255D)*fac)*255);
        int g = (int)Math.round(((color>>>8&255)/255D+(.1-(color>>>8&255)/255D)*fac)*255);
        int b = (int)Math.round(((color&255)/255D+(.1-(color&255)/255D)*fac)*255);
        // Channels are packed back as 0xRRGGBB; each stays within 0 to 255 only while fac is
        // between 0 and 1.
        return r << 16 | g << 8 | b;
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.hazard.type.HazardTypeHydroactive, written from the addon's callers.
package com.hbm.hazard.type;

import com.hbm.explosion.CompositeExplosion;
import com.hbm.hazard.modifier.HazardModifier;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Hydroactive items explode with strength level when they get wet, in hand or on the ground. */
public class HazardTypeHydroactive implements HazardKind {
    @Override
    public void onUpdate(LivingEntity target, float level, ItemStack stack) {
        if (level <= 0 || !target.isInWaterOrRain() || target.level().isClientSide()) return;
        stack.setCount(0);
        CompositeExplosion.detonate(target.level(), target.getX(), target.getEyeY(), target.getZ(), level, 0);
    }

    @Override
    public void onDropped(ItemEntity item, float level) {
        if (level <= 0 || !item.isInWater() || item.level().isClientSide()) return;
        item.discard();
        CompositeExplosion.detonate(item.level(), item.getX(), item.getY(), item.getZ(), level, 0);
    }

    @Override
    public void appendTooltip(Player player, List<Component> lines, float base, ItemStack stack, List<HazardModifier> modifiers) {
        if (HazardModifier.evalAllModifiers(stack, player, base, modifiers) > 0)
            lines.add(Component.literal("[").append(Component.translatable("trait.hydro")).append("]").withStyle(ChatFormatting.RED));
    }
}

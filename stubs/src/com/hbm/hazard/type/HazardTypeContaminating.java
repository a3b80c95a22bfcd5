// Stand-in for the host mod (com.hbm): com.hbm.hazard.type.HazardTypeContaminating, written from the addon's callers.
package com.hbm.hazard.type;

import com.hbm.handler.radiation.RadiationSystemNT;
import com.hbm.hazard.modifier.HazardModifier;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A contaminating item left on the ground gives its radiation to the spot and is used up. */
public class HazardTypeContaminating implements HazardKind {
    /** Whether dropped items contaminate at all. */
    protected boolean enabled() {
        return true;
    }

    /** The radius of ground a stack of this level contaminates. */
    protected static int computeRadius(float level) {
        return (int) Math.ceil(Math.sqrt(Math.max(0, level)) / 2);
    }

    @Override
    public void onUpdate(LivingEntity target, float level, ItemStack stack) {
    }

    @Override
    public void onDropped(ItemEntity item, float level) {
        if (!enabled() || !(item.level() instanceof ServerLevel server) || !item.onGround()) return;
        RadiationSystemNT.incrementRad(server, BlockPos.containing(item.getX(), item.getY() + 0.5, item.getZ()), level);
        item.discard();
    }

    @Override
    public void appendTooltip(Player player, List<Component> lines, float base, ItemStack stack, List<HazardModifier> modifiers) {
        if (HazardModifier.evalAllModifiers(stack, player, base, modifiers) > 0)
            lines.add(Component.literal("[").append(Component.translatable("trait.contaminating")).append("]").withStyle(ChatFormatting.DARK_GREEN));
    }
}

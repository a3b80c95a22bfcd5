// Stand-in for the host mod (com.hbm): com.hbm.items.tool.LaserDetonatorItem, written from the addon's callers.
package com.hbm.items.tool;

import com.hbm.explosion.CompositeExplosion;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** The laser detonator: sets off a blast where the player points, up to 256 blocks away. */
public class LaserDetonatorItem extends Item {
    public LaserDetonatorItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        Vec3 eyes = player.getEyePosition();
        BlockHitResult hit = level.clip(new ClipContext(eyes, eyes.add(player.getLookAngle().scale(256)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (hit.getType() != HitResult.Type.BLOCK) return InteractionResult.FAIL;
        CompositeExplosion.detonate(level, player, hit.getLocation().x, hit.getLocation().y, hit.getLocation().z, 4F, false, 0);
        return InteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> adder, TooltipFlag flag) {
        adder.accept(Component.translatable("item.detonator_laser.desc"));
    }
}

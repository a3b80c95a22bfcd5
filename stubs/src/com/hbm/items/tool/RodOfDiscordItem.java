// Stand-in for the host mod (com.hbm): com.hbm.items.tool.RodOfDiscordItem, written from the addon's callers.
package com.hbm.items.tool;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** The rod of discord: teleports the player to the block they look at, up to 100 blocks away. */
public class RodOfDiscordItem extends Item {
    public RodOfDiscordItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        Vec3 eyes = player.getEyePosition();
        BlockHitResult blockHit = level.clip(new ClipContext(eyes, eyes.add(player.getLookAngle().scale(100)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (blockHit == null || blockHit.getType() != HitResult.Type.BLOCK) return InteractionResult.FAIL;
        if (!level.isClientSide()) {
            Vec3 target = Vec3.atBottomCenterOf(blockHit.getBlockPos().relative(blockHit.getDirection()));
            player.teleportTo(target.x, target.y, target.z);
            player.fallDistance = 0;
        }
        return InteractionResult.SUCCESS;
    }
}

/*
 * Changes how the rod's use finds its target for creative players. The wrapped clip call returns a
 * miss at the ray's end point instead of tracing blocks, and the value stored into blockHit is
 * then replaced with the result of CursedDiscordTrace.creative. Players not in creative get the
 * original trace, and their stored value is kept as it is.
 */
package com.cytavo.mixin.hbm;

import com.hbm.items.tool.RodOfDiscordItem;
import com.cytavo.items.tool.CursedDiscordTrace;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = RodOfDiscordItem.class,remap = false)
public abstract class MixinItemRodOfDiscord {
    @WrapOperation(method = "use",at = @At(value = "INVOKE",target = "Lnet/minecraft/world/level/Level;clip(Lnet/minecraft/world/level/ClipContext;)Lnet/minecraft/world/phys/BlockHitResult;"))
    private BlockHitResult cytavo$nativeRay(Level instance, ClipContext clip, Operation<BlockHitResult> original,
                                     @Local(argsOnly = true) Player player) {
        // The miss is built from the clip's end point, facing up, at the block containing that
        // point; for creative players it is overwritten when stored into blockHit below.
        if (player.isCreative())
            return BlockHitResult.miss(clip.getTo(),Direction.UP,BlockPos.containing(clip.getTo()));
        return original.call(instance,clip);
    }
    @ModifyVariable(method = "use", at = @At("STORE"), name = "blockHit")
    private @Nullable BlockHitResult cytavo$creative(@Nullable BlockHitResult ray,
                                                   @Local(argsOnly = true) Level level,
                                                   @Local(argsOnly = true) Player player) {
        // Runs as the value is stored into blockHit, so the rest of use sees the creative trace,
        // which may be null.
        return player.isCreative() ? CursedDiscordTrace.creative(level, player) : ray;
    }
}

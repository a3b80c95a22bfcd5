/*
 * Defines a stack item that explodes after its fuse runs out, with a blast radius that grows with
 * the cube root of the stack size. On expiry it spawns a nuclear explosion entity and, if the
 * config allows, a mushroom cloud, then plays an explosion sound.
 */
package com.cytavo.items.special;

import com.hbm.entity.effect.NukeTorexEntity;
import com.hbm.entity.logic.NukeExplosionMK5Entity;
import com.hbm.items.special.UnstableItem;
import com.hbm.sound.ModSounds;
import com.hbm.util.GameTime;
import com.cytavo.data.CursedExplosionData;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

import org.jspecify.annotations.Nullable;

public final class CursedUnstableNugget extends UnstableItem {
    /**
     * Passed to UnstableItem as the fuse length, and also the divisor for the tooltip's decay
     * percentage.
     */
    public static final int FUSE_TICKS = 2000;
    public static final int BASE_RADIUS = 60;

    public CursedUnstableNugget(Properties properties) {
        super(properties,FUSE_TICKS);
    }

    /**
     * Stacks of one or fewer use 60. Otherwise it is 60 times the cube root of the count, rounded:
     * 8 gives 120, and 2 gives 75.6, which rounds to 76.
     */
    public static int radiusForCount(int count) {
        return count <= 1 ? BASE_RADIUS : (int)Math.max(1L,Math.round(BASE_RADIUS * Math.cbrt(count)));
    }

    @Override
    public void expire(ServerLevel level,double x,double y,double z,int count,@Nullable Entity carrier) {
        int radius = radiusForCount(count);
        // A dropped item credits its owner with the blast, and any other carrier is credited
        // itself, which may be null.
        Entity detonator = carrier instanceof ItemEntity drop ? drop.getOwner() : carrier;
        level.addFreshEntity(NukeExplosionMK5Entity.statFac(level,radius,x,y,z).setDetonator(detonator));
        // The cloud is spawned only when the config flag is on; the explosion happens either way.
        if(CursedExplosionData.EMIT_NUKE_CLOUDS.get())
            NukeTorexEntity.statFac(level,x,y,z,radius);
        // A null player means the sound is played for everyone nearby.
        level.playSound(null,BlockPos.containing(x,y,z),ModSounds.OLD_EXPLOSION.get(),SoundSource.PLAYERS,1f,1f);
    }

    @Override
    public void appendHoverText(ItemStack stack,TooltipContext context,TooltipDisplay display,Consumer<Component> adder,TooltipFlag flag) {
        adder.accept(Component.translatable("trait.cytavo.unstable").withStyle(ChatFormatting.DARK_RED));
        adder.accept(Component.translatable("desc.cytavo.unstable.timing",100,radiusForCount(stack.getCount())).withStyle(ChatFormatting.RED));
        // Integer percentage of the fuse used: 500 elapsed ticks times 100 over 2000 gives 25%.
        adder.accept(Component.translatable("desc.item.unstable.decay",elapsedTicks(stack,GameTime.ticks()) * 100 / FUSE_TICKS + "%").withStyle(ChatFormatting.RED));
    }
}

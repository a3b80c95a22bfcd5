// Stand-in for the host mod (com.hbm): com.hbm.items.weapon.sedna.GunBaseNTItem, written from the addon's callers.
package com.hbm.items.weapon.sedna;

import com.hbm.render.anim.AnimationEnums;

import java.util.function.BiConsumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * A gun with one or more configs. Per config the stack keeps (in its custom data) its state, timer, wear,
 * last animation and animation timer; every inventory tick runs the config's orchestra, then counts the
 * timer down (a cooldown ends in IDLE) and advances the animation timer.
 */
public class GunBaseNTItem extends Item {
    private final WeaponQuality quality;
    private final GunConfig[] configs;

    public GunBaseNTItem(WeaponQuality quality, Item.Properties properties, GunConfig.Builder[] configs) {
        super(properties);
        this.quality = quality;
        this.configs = new GunConfig[configs.length];
        for (int i = 0; i < configs.length; i++) this.configs[i] = configs[i].build();
    }

    public enum WeaponQuality {
        A_SIDE,
        B_SIDE,
        LEGENDARY,
        SPECIAL,
        SECRET,
        DEBUG
    }

    public enum GunState {
        IDLE,
        COOLDOWN,
        RELOADING,
        DRAWING,
        JAMMED
    }

    /** What the gun's callbacks are given: the config, the entity holding the gun, and the config's index. */
    public record LambdaContext(GunConfig config, LivingEntity entity, int configIndex) {
    }

    public GunConfig getConfig(ItemStack stack, int index) {
        return configs[index];
    }

    /** The holder presses primary fire: the config's primary callback runs. */
    public void pressPrimary(ItemStack stack, LivingEntity entity, int index) {
        BiConsumer<ItemStack, LambdaContext> primary = configs[index].getPressPrimary(stack);
        if (primary != null) primary.accept(stack, new LambdaContext(configs[index], entity, index));
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
        super.inventoryTick(stack, level, entity, slot);
        for (int index = 0; index < configs.length; index++) {
            BiConsumer<ItemStack, LambdaContext> orchestra = configs[index].getOrchestra(stack);
            if (orchestra != null && entity instanceof LivingEntity living)
                orchestra.accept(stack, new LambdaContext(configs[index], living, index));
            int timer = getTimer(stack, index);
            if (timer > 0) setTimer(stack, index, --timer);
            if (timer <= 0 && getState(stack, index) != GunState.IDLE) setState(stack, index, GunState.IDLE);
            if (getLastAnim(stack, index) != null) {
                String animKey = key("anim_timer", index);
                int animTimer = getAnimTimer(stack, index);
                update(stack, tag -> tag.putInt(animKey, animTimer + 1));
            }
        }
    }

    private static String key(String name, int index) {
        return "gun_" + name + "_" + index;
    }

    private static CompoundTag data(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private static void update(ItemStack stack, java.util.function.Consumer<CompoundTag> change) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, change);
    }

    public static GunState getState(ItemStack stack, int index) {
        return GunState.values()[Math.clamp(data(stack).getIntOr(key("state", index), 0), 0, GunState.values().length - 1)];
    }

    public static void setState(ItemStack stack, int index, GunState state) {
        update(stack, tag -> tag.putInt(key("state", index), state.ordinal()));
    }

    public static int getTimer(ItemStack stack, int index) {
        return data(stack).getIntOr(key("timer", index), 0);
    }

    public static void setTimer(ItemStack stack, int index, int ticks) {
        update(stack, tag -> tag.putInt(key("timer", index), ticks));
    }

    public static float getWear(ItemStack stack, int index) {
        return data(stack).getFloatOr(key("wear", index), 0F);
    }

    public static void setWear(ItemStack stack, int index, float wear) {
        update(stack, tag -> tag.putFloat(key("wear", index), wear));
    }

    /** The animation last played on the config, or null. */
    public static AnimationEnums.GunAnimation getLastAnim(ItemStack stack, int index) {
        String name = data(stack).getStringOr(key("anim", index), "");
        return name.isEmpty() ? null : AnimationEnums.GunAnimation.valueOf(name);
    }

    /** Ticks since the last animation started. */
    public static int getAnimTimer(ItemStack stack, int index) {
        return data(stack).getIntOr(key("anim_timer", index), 0);
    }

    /** Starts the animation on the config (the timer restarts at 0). */
    public static void playAnimation(Player player, ItemStack stack, AnimationEnums.GunAnimation animation, int index) {
        update(stack, tag -> {
            tag.putString(key("anim", index), animation.name());
            tag.putInt(key("anim_timer", index), 0);
        });
    }

    public static boolean getIsAiming(ItemStack stack) {
        return data(stack).getBooleanOr("gun_aiming", false);
    }
}

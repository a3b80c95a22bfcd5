// Stand-in for the host mod (com.hbm): com.hbm.items.weapon.sedna.GunConfig, written from the addon's callers.
package com.hbm.items.weapon.sedna;

import com.hbm.items.weapon.sedna.mods.XWeaponModManager;
import com.hbm.render.anim.AnimationEnums;
import com.hbm.render.anim.BusAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** One configuration of a gun: durability, draw time, crosshair, receivers and its input / animation callbacks. */
public class GunConfig {
    public static final XWeaponModManager.Key<Identifier> SCOPE_TEXTURE = new XWeaponModManager.Key<>("scope_texture");
    public static final XWeaponModManager.Key<Crosshair> CROSSHAIR = new XWeaponModManager.Key<>("crosshair");

    private final float durability;
    private final int drawDuration;
    private final Crosshair crosshair;
    private final List<Receiver> receivers;
    private final BiConsumer<ItemStack, GunBaseNTItem.LambdaContext> onPressPrimary;
    private final BiConsumer<ItemStack, GunBaseNTItem.LambdaContext> orchestra;
    private final BiFunction<ItemStack, AnimationEnums.GunAnimation, BusAnimation> animations;

    private GunConfig(Builder builder) {
        this.durability = builder.durability;
        this.drawDuration = builder.drawDuration;
        this.crosshair = builder.crosshair;
        this.receivers = List.copyOf(builder.receivers);
        this.onPressPrimary = builder.onPressPrimary;
        this.orchestra = builder.orchestra;
        this.animations = builder.animations;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<Receiver> getReceivers(ItemStack stack) {
        return receivers;
    }

    public float getDurability(ItemStack stack) {
        return durability;
    }

    public BiConsumer<ItemStack, GunBaseNTItem.LambdaContext> getPressPrimary(ItemStack stack) {
        return onPressPrimary;
    }

    public BiConsumer<ItemStack, GunBaseNTItem.LambdaContext> getOrchestra(ItemStack stack) {
        return orchestra;
    }

    public static final class Builder {
        private float durability = 100F;
        private int drawDuration = 10;
        private Crosshair crosshair = Crosshair.CROSS;
        private final List<Receiver> receivers = new ArrayList<>();
        private BiConsumer<ItemStack, GunBaseNTItem.LambdaContext> onPressPrimary;
        private BiConsumer<ItemStack, GunBaseNTItem.LambdaContext> orchestra;
        private BiFunction<ItemStack, AnimationEnums.GunAnimation, BusAnimation> animations;

        public Builder dura(float durability) {
            this.durability = durability;
            return this;
        }

        public Builder draw(int ticks) {
            this.drawDuration = ticks;
            return this;
        }

        public Builder crosshair(Crosshair crosshair) {
            this.crosshair = crosshair;
            return this;
        }

        public Builder rec(Receiver.Builder receiver) {
            // This stub gives the stored receivers as they are and ignores the stack. The host
            // instead passes them through its weapon-mod evaluation for that stack, so installed
            // mods can change them.
            receivers.add(receiver.build());
            return this;
        }

        /** The standard input: primary fires through the first receiver unless set otherwise. */
        public Builder setupStandardConfiguration() {
            if (onPressPrimary == null)
                onPressPrimary = (stack, ctx) -> ctx.config().getReceivers(stack).get(0).getOnFire(stack).accept(stack, ctx);
            return this;
        }

        public Builder pp(BiConsumer<ItemStack, GunBaseNTItem.LambdaContext> onPressPrimary) {
            this.onPressPrimary = onPressPrimary;
            return this;
        }

        public Builder anim(BiFunction<ItemStack, AnimationEnums.GunAnimation, BusAnimation> animations) {
            this.animations = animations;
            return this;
        }

        public Builder orchestra(BiConsumer<ItemStack, GunBaseNTItem.LambdaContext> orchestra) {
            this.orchestra = orchestra;
            return this;
        }

        public GunConfig build() {
            return new GunConfig(this);
        }
    }
}

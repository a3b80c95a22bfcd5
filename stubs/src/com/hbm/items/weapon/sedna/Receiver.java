// Stand-in for the host mod (com.hbm): com.hbm.items.weapon.sedna.Receiver, written from the addon's callers.
package com.hbm.items.weapon.sedna;

import com.hbm.items.weapon.sedna.mags.MagazineInfinite;
import com.hbm.items.weapon.sedna.mods.XWeaponModManager;

import java.util.function.BiConsumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** The firing part of a gun: base damage, magazine, where the projectile leaves and what firing does. */
public class Receiver {
    public static final XWeaponModManager.Key<Float> BASE_DAMAGE = new XWeaponModManager.Key<>("base_damage");
    public static final XWeaponModManager.Key<Integer> SPLIT_PROJECTILES = new XWeaponModManager.Key<>("split_projectiles");

    private final float baseDamage;
    private final MagazineInfinite magazine;
    private final Vec3 offset;
    private final Vec3 offsetScoped;
    private final BiConsumer<ItemStack, GunBaseNTItem.LambdaContext> onFire;

    private Receiver(Builder builder) {
        this.baseDamage = builder.baseDamage;
        this.magazine = builder.magazine;
        this.offset = builder.offset;
        this.offsetScoped = builder.offsetScoped;
        this.onFire = builder.onFire;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Where the projectile leaves, relative to the eyes: (front, up, side). */
    public Vec3 getProjectileOffset(ItemStack stack) {
        return offset;
    }

    /** The same while aiming down the sights. */
    public Vec3 getProjectileOffsetScoped(ItemStack stack) {
        return offsetScoped;
    }

    public BiConsumer<ItemStack, GunBaseNTItem.LambdaContext> getOnFire(ItemStack stack) {
        return onFire;
    }

    public static final class Builder {
        private float baseDamage;
        private MagazineInfinite magazine;
        private Vec3 offset = Vec3.ZERO;
        private Vec3 offsetScoped = Vec3.ZERO;
        private BiConsumer<ItemStack, GunBaseNTItem.LambdaContext> onFire;

        public Builder dmg(float baseDamage) {
            this.baseDamage = baseDamage;
            return this;
        }

        public Builder mag(MagazineInfinite magazine) {
            this.magazine = magazine;
            return this;
        }

        /** The projectile offset; scoped shots leave from the centre line at the same distance. */
        public Builder offset(double front, double up, double side) {
            this.offset = new Vec3(front, up, side);
            this.offsetScoped = new Vec3(front, up, 0);
            return this;
        }

        /** The standard fire: nothing but what fire() sets. */
        public Builder setupStandardFire() {
            return this;
        }

        public Builder fire(BiConsumer<ItemStack, GunBaseNTItem.LambdaContext> onFire) {
            this.onFire = onFire;
            return this;
        }

        Receiver build() {
            return new Receiver(this);
        }
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.items.weapon.sedna.BulletConfig, written from the addon's callers.
package com.hbm.items.weapon.sedna;

import com.hbm.entity.projectile.BulletBaseMK4Entity;
import com.hbm.entity.projectile.BulletBeamBaseEntity;

import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.phys.HitResult;

/** How a bullet behaves: damage class and multiplier, spread, life, wear per shot and what happens on impact. */
public class BulletConfig {
    public float damageMult = 1F;
    /** Gun wear per shot. */
    public float wear = 1F;
    /** Ticks the bullet lives. */
    public int expires = 100;
    public float spread;
    public boolean beam;
    public boolean penetrates;
    public boolean renderRotations = true;
    public ResourceKey<DamageType> damageType;
    public BiConsumer<BulletBeamBaseEntity, HitResult> onBeamImpact;
    public BiConsumer<BulletBaseMK4Entity, HitResult> onImpact;

    public BulletConfig setupDamageClass(ResourceKey<DamageType> damageType) {
        this.damageType = damageType;
        return this;
    }

    public BulletConfig setBeam() {
        this.beam = true;
        return this;
    }

    public BulletConfig setSpread(float spread) {
        this.spread = spread;
        return this;
    }

    public BulletConfig setLife(int ticks) {
        this.expires = ticks;
        return this;
    }

    public BulletConfig setRenderRotations(boolean render) {
        this.renderRotations = render;
        return this;
    }

    public BulletConfig setDoesPenetrate(boolean penetrates) {
        this.penetrates = penetrates;
        return this;
    }

    public BulletConfig setOnBeamImpact(BiConsumer<BulletBeamBaseEntity, HitResult> onBeamImpact) {
        this.onBeamImpact = onBeamImpact;
        return this;
    }

    public BulletConfig setOnImpact(BiConsumer<BulletBaseMK4Entity, HitResult> onImpact) {
        this.onImpact = onImpact;
        return this;
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.entity.logic.NukeExplosionMK5Entity, written from the addon's callers.
package com.hbm.entity.logic;

import com.cytavo.entity.effect.DigammaFallout;
import com.cytavo.explosion.EndothermicExplosion;
import com.hbm.advancement.AwardRegions;
import com.hbm.advancement.DetonationTrigger;
import com.hbm.advancement.HbmCriteria;
import com.hbm.api.explosion.NukeDetonations;
import com.hbm.entity.ModEntities;
import com.hbm.entity.effect.FalloutRainEntity;
import com.hbm.explosion.ExplosionNukeRayParallelized;
import com.hbm.explosion.NuclearShockwave;
import com.hbm.interfaces.ExplosionRay;
import com.hbm.util.ContaminationUtil;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The MK5 nuke: on its first tick it awards the detonation to the players within range, then every tick
 * sweeps entities with the shockwave, irradiates the area and works through its ray explosion; when the
 * rays are done it drops fallout rain (unless without fallout) and removes itself.
 * Implements the addon's duck interfaces; their bodies here are replaced by the addon's mixin.
 */
public class NukeExplosionMK5Entity extends ExplosionChunkloadingEntity implements DigammaFallout.Producer, EndothermicExplosion.Yield {
    /** Time the rays may take per tick. */
    private static final long RAY_BUDGET_NANOS = 50_000_000L;
    private int strength;
    private int radius;
    private int algorithm = 2;
    private boolean fallout = true;
    private boolean radiating = true;
    private int extraFallout;
    private int age;
    private UUID detonator;
    private ExplosionRay explosion;

    public NukeExplosionMK5Entity(EntityType<? extends NukeExplosionMK5Entity> type, Level level) {
        super(type, level);
    }

    public static NukeExplosionMK5Entity statFac(Level level, int radius, double x, double y, double z) {
        NukeExplosionMK5Entity entity = new NukeExplosionMK5Entity(ModEntities.NUKE_MK5.get(), level);
        entity.strength = radius * 2;
        entity.radius = radius;
        entity.setPos(x, y, z);
        return entity;
    }

    /** The same blast without radiation or fallout. */
    public static NukeExplosionMK5Entity statFacNoRad(Level level, int radius, double x, double y, double z) {
        NukeExplosionMK5Entity entity = statFac(level, radius, x, y, z);
        entity.fallout = false;
        entity.radiating = false;
        return entity;
    }

    /** Widens the fallout rain by this many blocks. */
    public NukeExplosionMK5Entity moreFallout(int blocks) {
        extraFallout += blocks;
        return this;
    }

    /** Who set the blast off (the detonation is credited to them). */
    public NukeExplosionMK5Entity setDetonator(Entity detonator) {
        this.detonator = detonator == null ? null : detonator.getUUID();
        return this;
    }

    public int getRadius() {
        return radius;
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) return;
        if (strength == 0) {
            discard();
            return;
        }
        if (age == 0)
            AwardRegions.inLevel(level, player -> {
                if (player.distanceToSqr(this) <= (double) radius * radius * 4)
                    HbmCriteria.detonation(player, DetonationTrigger.Kind.NUKE);
            });
        NuclearShockwave.sweep(level, getX(), getY(), getZ(), radius * 2);
        if (radiating) ContaminationUtil.radiate(level, getX(), getY(), getZ(), radius * 2, radius * 100);
        if (explosion == null) {
            explosion = new ExplosionNukeRayParallelized(level, getX(), getY(), getZ(), strength, radius, algorithm);
            NukeDetonations.detonated(level, getX(), getZ(), radius);
        }
        if (!explosion.isComplete()) {
            explosion.update(RAY_BUDGET_NANOS);
        } else {
            if (fallout) spawnFallout();
            discard();
        }
        age++;
    }

    /** A hook after each update of the rays (the addon's mixin calls it for its own blasts). */
    public void rayUpdated(ExplosionRay ray) {
    }

    /** Hurts the entities around the blast (what endothermic blasts do instead of the detonation award). */
    public void affectEntities() {
        NuclearShockwave.sweep(level(), getX(), getY(), getZ(), radius * 2);
    }

    /** The fallout rain of the given scale, placed at the blast. */
    public FalloutRainEntity createFallout(int scale) {
        return FalloutRainEntity.statFac(level(), scale, getX(), getY(), getZ());
    }

    protected void spawnFallout() {
        FalloutRainEntity rain = FalloutRainEntity.statFac(level(), (int) (radius * 1.8 + extraFallout), getX(), getY(), getZ());
        level().addFreshEntity(rain);
    }

    @Override
    public void cytavo$digammaFallout() {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    public void cytavo$armYield(int yield) {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        strength = input.getIntOr("strength", 0);
        radius = input.getIntOr("radius", 0);
        algorithm = input.getIntOr("algorithm", 2);
        fallout = input.getBooleanOr("fallout", true);
        radiating = input.getBooleanOr("radiating", true);
        extraFallout = input.getIntOr("extraFallout", 0);
        age = input.getIntOr("age", 0);
        detonator = input.read("detonator", UUIDUtil.CODEC).orElse(null);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("strength", strength);
        output.putInt("radius", radius);
        output.putInt("algorithm", algorithm);
        output.putBoolean("fallout", fallout);
        output.putBoolean("radiating", radiating);
        output.putInt("extraFallout", extraFallout);
        output.putInt("age", age);
        if (detonator != null) output.store("detonator", UUIDUtil.CODEC, detonator);
    }
}

package com.cytavo.entity.projectile;

import com.hbm.entity.projectile.BulletBeamBaseEntity;
import com.hbm.entity.projectile.ProjectilePath;
import com.hbm.util.ChunkUtil;
import com.hbm.util.GameTime;
import com.cytavo.entity.CursedEntities;
import com.cytavo.items.CursedItems;
import com.cytavo.items.weapon.AMRifleRay;

import java.util.List;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Hitscan beam: blocks are traced through AMRifleRay with collider shapes and no fluids, and
 * entities only where the path to them is unobstructed.
 */
public final class AMRifleBeam extends BulletBeamBaseEntity {
    @Override
    protected BlockHitResult traceBlocks(Vec3 from, Vec3 to) {
        return AMRifleRay.clip(level(), new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
    }

    @Override
    protected boolean canHitBlock(BlockHitResult hit) {
        // Blocks in unloaded chunks are never hit.
        return ChunkUtil.blockStateIfLoaded(level(), hit.getBlockPos()) != null;
    }

    @Override
    protected List<EntityHitResult> traceEntities(Vec3 from, Vec3 to) {
        return ProjectilePath.entitiesUnobstructed(this, from, to, this::canHitEntity, 0.3F);
    }

    @Override
    protected BulletBeamBaseEntity createRicochet(LivingEntity shooter, float baseDamage) {
        return new AMRifleBeam(shooter, baseDamage);
    }

    // Client only: a random render hue, re-rolled at most once per game tick.
    private long renderHueTick = Long.MIN_VALUE;
    private double renderHue;

    public AMRifleBeam(EntityType<? extends AMRifleBeam> type, Level level) {
        super(type, level);
        // Rolls the hue at construction so a client beam has one before its first tick.
        if (level.isClientSide()) refreshHue();
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) refreshHue();
    }

    private void refreshHue() {
        var tick = GameTime.ticks();
        // The constructor and tick() may both run in the same game tick; this guard keeps the hue
        // from being re-rolled twice in that tick.
        if (tick == renderHueTick) return;
        renderHueTick = tick;
        renderHue = level().getRandom().nextDouble() * 360.0;
    }

    public double renderHue() {
        return renderHue;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        // Re-read the cached config whenever synced data changes.
        config = getBulletConfig();
    }

    public AMRifleBeam(LivingEntity shooter, float baseDamage) {
        this(CursedEntities.ENTITY_AM_BEAM.get(), shooter.level());
        this.setOwner(shooter);
        setBulletConfig(CursedItems.AM_RIFLE_BULLET);
        // The config is set before reading config.damageMult, so the multiplier is the rifle
        // bullet's own; e.g. base 20 with a multiplier of 1.5 gives 30.
        this.damage = baseDamage * config.damageMult;
    }

    /**
     * Fires a beam from the shooter's eyes toward the target's eyes, or along the shooter's
     * view if there is no target, offset from the eyes relative to the aim direction.
     *
     * @param shooter The firing shooter.
     * @param target The entity to aim at, or null to fire along the shooter's view.
     * @param baseDamage The shot's base damage.
     */
    public AMRifleBeam(LivingEntity shooter, @Nullable Entity target, float baseDamage, double side, double height, double front) {
        this(CursedEntities.ENTITY_AM_BEAM.get(), shooter.level());
        this.setOwner(shooter);
        setBulletConfig(CursedItems.AM_RIFLE_BULLET);
        this.damage = baseDamage * config.damageMult;
        this.setPos(shooter.getEyePosition());
        if (target == null) {
            setRotations(shooter.getYRot(), shooter.getXRot());
        } else {
            var sight = target.getEyePosition().subtract(shooter.getEyePosition());
            // Yaw follows the game's convention where 0 faces +Z; a sight of (-1, 0, 0) gives
            // atan2(1, 0) = 90°, so yaw 90. +Z gives 0 or 360, which point the same way.
            float yaw = (float) -Math.toDegrees(Math.atan2(-sight.x, -sight.z)) + 180F;
            // Negative when the target is higher; 1 up and 1 across gives -45.
            float pitch = (float) -Math.toDegrees(Math.atan2(sight.y, Math.sqrt(sight.x * sight.x + sight.z * sight.z)));
            setRotations(yaw, pitch);
        }
        // Rotates the (side, height, front) offset by pitch, then by yaw, into world axes; at yaw
        // 0 and pitch 0 it maps side to +X, height to +Y and front to +Z.
        double pitch = -this.getXRot() / 180F * (float) Math.PI;
        double yaw = -this.getYRot() / 180F * (float) Math.PI;
        double dy = height * Math.cos(pitch) + front * Math.sin(pitch);
        double fr = front * Math.cos(pitch) - height * Math.sin(pitch);
        double dx = side * Math.cos(yaw) + fr * Math.sin(yaw);
        double dz = fr * Math.cos(yaw) - side * Math.sin(yaw);
        this.setPos(this.position().add(dx, dy, dz));
        // The hitscan runs only after the position and heading are final.
        performHitscanExternal(250.0);
    }

    // Sets the rotation, the heading and the synced exact yaw/pitch together.
    private void setRotations(float yaw, float pitch) {
        setYRot(yaw);
        setXRot(pitch);
        // Unit heading vector from yaw and pitch; yaw 0 and pitch 0 give (0, 0, 1).
        headingX = -Mth.sin(getYRot() / 180F * (float) Math.PI) * Mth.cos(getXRot() / 180F * (float) Math.PI);
        headingZ = Mth.cos(getYRot() / 180F * (float) Math.PI) * Mth.cos(getXRot() / 180F * (float) Math.PI);
        headingY = -Mth.sin(getXRot() / 180F * (float) Math.PI);
        this.entityData.set(EXACT_YAW, this.getYRot());
        this.entityData.set(EXACT_PITCH, this.getXRot());
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.entity.projectile.BulletBeamBaseEntity, written from the addon's callers.
package com.hbm.entity.projectile;

import com.hbm.entity.PlainEntity;
import com.hbm.items.weapon.sedna.BulletConfig;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A hitscan beam: on firing it traces along its heading up to a range, hands every entity it may hit and
 * the block it ends on to its bullet's beam impact, and then lingers (for the client's drawing) until the
 * bullet's life is over.
 */
public abstract class BulletBeamBaseEntity extends PlainEntity {
    protected static final EntityDataAccessor<Float> EXACT_YAW = SynchedEntityData.defineId(BulletBeamBaseEntity.class, EntityDataSerializers.FLOAT);
    protected static final EntityDataAccessor<Float> EXACT_PITCH = SynchedEntityData.defineId(BulletBeamBaseEntity.class, EntityDataSerializers.FLOAT);
    protected BulletConfig config;
    public float damage;
    protected double headingX;
    protected double headingY;
    protected double headingZ = 1;
    private UUID thrower;
    /** Length of the last trace, from the beam's position to where it stopped. */
    protected double beamLength;

    protected BulletBeamBaseEntity(EntityType<? extends BulletBeamBaseEntity> type, Level level) {
        super(type, level);
    }

    /** The heading the beam was fired at, as synced to clients (degrees). */
    public float getExactYaw() {
        return entityData.get(EXACT_YAW);
    }

    public float getExactPitch() {
        return entityData.get(EXACT_PITCH);
    }

    public double getBeamLength() {
        return beamLength;
    }

    public BulletConfig getBulletConfig() {
        return config;
    }

    public void setBulletConfig(BulletConfig config) {
        this.config = config;
    }

    public void setOwner(Entity owner) {
        this.thrower = owner == null ? null : owner.getUUID();
    }

    /** Who fired the beam, if still in the level. */
    public Entity getThrower() {
        return thrower == null || !(level() instanceof ServerLevel level) ? null : level.getEntity(thrower);
    }

    /** The block the beam ends on between the points. */
    protected BlockHitResult traceBlocks(Vec3 from, Vec3 to) {
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
    }

    protected boolean canHitBlock(BlockHitResult hit) {
        return true;
    }

    /** The entities the beam passes between the points, nearest first. */
    protected List<EntityHitResult> traceEntities(Vec3 from, Vec3 to) {
        return ProjectilePath.entitiesUnobstructed(this, from, to, this::canHitEntity, 0.3F);
    }

    protected boolean canHitEntity(Entity entity) {
        return entity.isAlive() && !entity.isSpectator() && !entity.getUUID().equals(thrower);
    }

    /** The beam a ricochet continues with (null: the beam does not ricochet). */
    protected BulletBeamBaseEntity createRicochet(LivingEntity shooter, float baseDamage) {
        return null;
    }

    /** Traces the beam from its position along its heading over the range and applies its impacts. */
    public void performHitscanExternal(double range) {
        Vec3 from = position();
        Vec3 to = from.add(new Vec3(headingX, headingY, headingZ).normalize().scale(range));
        BlockHitResult block = traceBlocks(from, to);
        if (block != null && block.getType() != HitResult.Type.MISS && canHitBlock(block)) to = block.getLocation();
        beamLength = from.distanceTo(to);
        if (config != null && config.onBeamImpact != null) {
            for (EntityHitResult hit : traceEntities(from, to)) {
                config.onBeamImpact.accept(this, hit);
                if (!config.penetrates) return;
            }
            if (block != null && block.getType() != HitResult.Type.MISS) config.onBeamImpact.accept(this, block);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && tickCount > (config == null ? 1 : config.expires)) discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(EXACT_YAW, 0F);
        builder.define(EXACT_PITCH, 0F);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        damage = input.getFloatOr("damage", 0F);
        thrower = input.read("thrower", UUIDUtil.CODEC).orElse(null);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("damage", damage);
        if (thrower != null) output.store("thrower", UUIDUtil.CODEC, thrower);
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.entity.projectile.BulletBaseMK4Entity, written from the addon's callers.
package com.hbm.entity.projectile;

import com.hbm.entity.ModEntities;
import com.hbm.entity.PlainEntity;
import com.hbm.items.weapon.sedna.BulletConfig;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A flying bullet: moves along its flight direction each tick; what it hits goes to its bullet's impact. */
public class BulletBaseMK4Entity extends PlainEntity {
    private BulletConfig config;
    private float damage;

    public BulletBaseMK4Entity(EntityType<? extends BulletBaseMK4Entity> type, Level level) {
        super(type, level);
    }

    /** A bullet with its config, damage, spread and heading (yaw, pitch in degrees). */
    public BulletBaseMK4Entity(Level level, BulletConfig config, float damage, float spread, float yaw, float pitch) {
        this(ModEntities.BULLET_MK4.get(), level);
        this.config = config;
        this.damage = damage;
        setYRot(yaw);
        setXRot(pitch);
        double y = Math.toRadians(yaw);
        double p = Math.toRadians(pitch);
        setDeltaMovement(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    /** The motion per tick. */
    public void setFlightDirection(double x, double y, double z) {
        setDeltaMovement(x, y, z);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) {
            setPos(hit.getLocation());
            if (config != null && config.onImpact != null) config.onImpact.accept(this, hit);
            discard();
            return;
        }
        setPos(to);
        if (config != null && tickCount > config.expires) discard();
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        damage = input.getFloatOr("damage", 0F);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("damage", damage);
    }
}

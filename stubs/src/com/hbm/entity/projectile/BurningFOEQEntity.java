// Stand-in for the host mod (com.hbm): com.hbm.entity.projectile.BurningFOEQEntity, written from the addon's callers.
package com.hbm.entity.projectile;

import com.hbm.explosion.CompositeExplosion;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A burning F.O.E.Q. satellite: falls and bursts where it lands. */
public class BurningFOEQEntity extends Entity {
    public BurningFOEQEntity(EntityType<? extends BurningFOEQEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        setDeltaMovement(getDeltaMovement().add(0, -0.08, 0));
        move(MoverType.SELF, getDeltaMovement());
        if (!level().isClientSide() && onGround()) {
            CompositeExplosion.detonate(level(), getX(), getY(), getZ(), 6F, 5);
            discard();
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}

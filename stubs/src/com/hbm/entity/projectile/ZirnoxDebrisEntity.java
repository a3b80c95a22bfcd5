// Stand-in for the host mod (com.hbm): com.hbm.entity.projectile.ZirnoxDebrisEntity, written from the addon's callers.
package com.hbm.entity.projectile;

import com.hbm.entity.ModEntities;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A flying piece of a destroyed ZIRNOX reactor: falls under gravity and comes to rest where it lands. */
public class ZirnoxDebrisEntity extends Entity {
    public enum DebrisType {
        EXCHANGER, CONCRETE, BLANK, SHRAPNEL, ELEMENT, GRAPHITE
    }

    private DebrisType type = DebrisType.BLANK;

    public ZirnoxDebrisEntity(EntityType<? extends ZirnoxDebrisEntity> type, Level level) {
        super(type, level);
    }

    public ZirnoxDebrisEntity(Level level, double x, double y, double z, DebrisType type) {
        this(ModEntities.ZIRNOX_DEBRIS.get(), level);
        this.type = type;
        setPos(x, y, z);
    }

    public DebrisType getDebrisType() {
        return type;
    }

    @Override
    public void tick() {
        super.tick();
        if (onGround()) {
            setDeltaMovement(getDeltaMovement().x * 0.5, 0, getDeltaMovement().z * 0.5);
            return;
        }
        setDeltaMovement(getDeltaMovement().add(0, -0.04, 0));
        move(MoverType.SELF, getDeltaMovement());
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
        type = DebrisType.values()[Math.clamp(input.getIntOr("debris", 0), 0, DebrisType.values().length - 1)];
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("debris", type.ordinal());
    }
}

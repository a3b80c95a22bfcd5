// Stand-in for the host mod (com.hbm): the part BoxcarEntity and BurningFOEQEntity of com.hbm.entity.projectile share, written from the addon's callers.
package com.hbm.entity.projectile;

import com.hbm.entity.PlainEntity;
import com.hbm.explosion.CompositeExplosion;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;

/** Something dropped from the sky: falls and bursts with its strength and dressing where it lands. */
public abstract class FallingBurstEntity extends PlainEntity {
    private final float strength;
    private final int dressing;

    protected FallingBurstEntity(EntityType<? extends FallingBurstEntity> type, Level level, float strength, int dressing) {
        super(type, level);
        this.strength = strength;
        this.dressing = dressing;
    }

    @Override
    public void tick() {
        super.tick();
        setDeltaMovement(getDeltaMovement().add(0, -0.08, 0));
        move(MoverType.SELF, getDeltaMovement());
        if (!level().isClientSide() && onGround()) {
            CompositeExplosion.detonate(level(), getX(), getY(), getZ(), strength, dressing);
            discard();
        }
    }
}

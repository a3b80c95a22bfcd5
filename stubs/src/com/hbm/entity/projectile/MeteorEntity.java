// Stand-in for the host mod (com.hbm): com.hbm.entity.projectile.MeteorEntity, written from the addon's callers.
package com.hbm.entity.projectile;

import com.hbm.entity.ModEntities;
import com.hbm.entity.PlainEntity;
import com.hbm.explosion.BlastDebris;
import com.hbm.explosion.BlastSmoke;
import com.hbm.explosion.CompositeExplosion;
import com.hbm.world.feature.Meteorite;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A falling meteor: moves by its motion under gravity; where it hits the ground it explodes, leaves rubble
 * and smoke and a meteorite. A safe meteor does no block damage.
 */
public class MeteorEntity extends PlainEntity {
    public boolean safe;

    public MeteorEntity(EntityType<? extends MeteorEntity> type, Level level) {
        super(type, level);
    }

    public MeteorEntity(Level level) {
        this(ModEntities.METEOR.get(), level);
    }

    @Override
    public void tick() {
        super.tick();
        setDeltaMovement(getDeltaMovement().add(0, -0.03, 0));
        move(MoverType.SELF, getDeltaMovement());
        if (!(level() instanceof ServerLevel level) || !onGround() && !horizontalCollision) return;
        if (!safe) CompositeExplosion.detonate(level, getX(), getY(), getZ(), 5F, 0);
        BlastDebris.rubble(level, getX(), getY(), getZ(), 10);
        BlastSmoke.cloud(level, getX(), getY(), getZ(), 15);
        new Meteorite().generate(level, level.getRandom(), blockPosition(), safe, false, false);
        discard();
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        safe = input.getBooleanOr("safe", false);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putBoolean("safe", safe);
    }
}

// Stand-in for the host mod (com.hbm): the part RBMKDebrisEntity and ZirnoxDebrisEntity of com.hbm.entity.projectile share, written from the addon's callers.
package com.hbm.entity.projectile;

import com.hbm.entity.PlainEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A flying piece of a destroyed reactor, of one of its kinds: falls under gravity and comes to rest where it lands. */
public abstract class DebrisEntity<T extends Enum<T>> extends PlainEntity {
    private final T[] types;
    private T type;

    protected DebrisEntity(EntityType<? extends DebrisEntity<T>> entityType, Level level, T[] types, T type) {
        super(entityType, level);
        this.types = types;
        this.type = type;
    }

    public T getDebrisType() {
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
    protected void readAdditionalSaveData(ValueInput input) {
        type = types[Math.clamp(input.getIntOr("debris", 0), 0, types.length - 1)];
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("debris", type.ordinal());
    }
}

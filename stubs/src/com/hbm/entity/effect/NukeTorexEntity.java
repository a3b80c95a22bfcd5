// Stand-in for the host mod (com.hbm): com.hbm.entity.effect.NukeTorexEntity, written from the addon's callers.
package com.hbm.entity.effect;

import com.hbm.entity.ModEntities;
import com.hbm.entity.PlainEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** The mushroom cloud of a nuke: lives for a time that grows with its scale, then goes. */
public class NukeTorexEntity extends PlainEntity {
    private float scale;
    private boolean balefire;
    private int age;

    public NukeTorexEntity(EntityType<? extends NukeTorexEntity> type, Level level) {
        super(type, level);
    }

    /** Spawns a cloud of the scale at the position and returns it. */
    public static NukeTorexEntity statFac(Level level, double x, double y, double z, float scale) {
        return spawn(level, x, y, z, scale, false);
    }

    /** Spawns a balefire-coloured cloud of the scale at the position and returns it. */
    public static NukeTorexEntity statFacBale(Level level, double x, double y, double z, float scale) {
        return spawn(level, x, y, z, scale, true);
    }

    private static NukeTorexEntity spawn(Level level, double x, double y, double z, float scale, boolean balefire) {
        NukeTorexEntity torex = new NukeTorexEntity(ModEntities.NUKE_TOREX.get(), level);
        torex.scale = scale;
        torex.balefire = balefire;
        torex.setPos(x, y, z);
        level.addFreshEntity(torex);
        return torex;
    }

    /** Ticks the cloud lives: 15 seconds plus 3 ticks per unit of scale. */
    private int maxAge() {
        return 300 + (int) (scale * 3);
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && ++age >= maxAge()) discard();
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        scale = input.getFloatOr("scale", 0F);
        balefire = input.getBooleanOr("balefire", false);
        age = input.getIntOr("age", 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("scale", scale);
        output.putBoolean("balefire", balefire);
        output.putInt("age", age);
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.entity.logic.BalefireEntity, written from the addon's callers.
package com.hbm.entity.logic;

import com.hbm.explosion.NuclearShockwave;
import com.hbm.explosion.spiral.BalefireColumnProcessor;
import com.hbm.explosion.spiral.SpiralExplosion;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A balefire blast: carves its crater column by column in a spiral, a few more columns each tick. */
public class BalefireEntity extends ExplosionChunkloadingEntity {
    public int age;
    public int destructionRange;
    public SpiralExplosion exp;
    public int speed = 1;
    public boolean did;

    public BalefireEntity(EntityType<? extends BalefireEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel)) return;
        if (!did) {
            exp = new SpiralExplosion(level(), (int) getX(), (int) getY(), (int) getZ(), destructionRange, BalefireColumnProcessor.INSTANCE);
            did = true;
        }
        speed++;
        boolean finished = false;
        for (int i = 0; i < speed && !finished; i++) finished = exp.advanceColumn();
        if (finished) discard();
        else NuclearShockwave.sweep(level(), getX(), getY(), getZ(), destructionRange * 2);
        age++;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        age = input.getIntOr("age", 0);
        destructionRange = input.getIntOr("destructionRange", 0);
        speed = input.getIntOr("speed", 1);
        did = input.getBooleanOr("did", false);
        if (did) {
            exp = new SpiralExplosion(level(), input.getIntOr("originX", (int) getX()), input.getIntOr("originY", (int) getY()),
                    input.getIntOr("originZ", (int) getZ()), destructionRange, BalefireColumnProcessor.INSTANCE);
            exp.resume(input.getIntOr("columns", 0));
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("age", age);
        output.putInt("destructionRange", destructionRange);
        output.putInt("speed", speed);
        output.putBoolean("did", did);
        if (exp != null) {
            output.putInt("originX", exp.getOriginX());
            output.putInt("originY", exp.getOriginY());
            output.putInt("originZ", exp.getOriginZ());
            output.putInt("columns", exp.progress());
        }
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.entity.logic.ExplosionChunkloadingEntity, written from the addon's callers.
package com.hbm.entity.logic;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** An invisible explosion driver that keeps the chunk it stands in loaded while it works. */
public abstract class ExplosionChunkloadingEntity extends Entity {
    protected ExplosionChunkloadingEntity(EntityType<? extends ExplosionChunkloadingEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel level) level.getChunk(blockPosition());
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

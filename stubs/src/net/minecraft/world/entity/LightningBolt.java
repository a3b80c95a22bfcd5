// Stand-in for Minecraft: net.minecraft.world.entity.LightningBolt, written from the addon's callers.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A bolt that lasts a few ticks; unless only visual, it sets the entities it strikes on fire. */
public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    @Override
    public void tick() {
        super.tick();
        // This stub only sets struck entities alight; Minecraft's bolt also deals lightning damage
        // through thunderHit and places fire blocks.
        if (!visualOnly && level() instanceof ServerLevel level)
            for (Entity entity : level.getEntities(this, getBoundingBox().inflate(3.0, 6.0, 3.0), Entity::isAlive))
                entity.igniteForSeconds(8.0F);
        if (--life < 0)
            discard();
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

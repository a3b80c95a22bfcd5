// Stand-in for the host mod (com.hbm): com.hbm.entity.effect.CloudFleijaEntity, written from the addon's callers.
package com.hbm.entity.effect;

import com.hbm.entity.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The F.L.E.I.J.A. cloud: a sphere that grows by one block a tick up to its maximum age (the radius), then goes.
 */
public class CloudFleijaEntity extends CloudFleijaBaseEntity {
    public float scale;
    private int maxAge;

    public CloudFleijaEntity(EntityType<? extends CloudFleijaEntity> type, Level level) {
        super(type, level);
    }

    public static CloudFleijaEntity statFac(Level level, int radius, double x, double y, double z) {
        CloudFleijaEntity cloud = new CloudFleijaEntity(ModEntities.CLOUD_FLEIJA.get(), level);
        cloud.setMaxAge(radius);
        cloud.setPos(x, y, z);
        return cloud;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        scale++;
        if (scale >= maxAge) discard();
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        maxAge = input.getIntOr("maxAge", 0);
        scale = input.getFloatOr("scale", 0F);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("maxAge", maxAge);
        output.putFloat("scale", scale);
    }
}

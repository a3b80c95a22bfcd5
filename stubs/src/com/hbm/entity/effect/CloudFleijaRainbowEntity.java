// Stand-in for the host mod (com.hbm): com.hbm.entity.effect.CloudFleijaRainbowEntity, written from the addon's callers.
package com.hbm.entity.effect;

import com.cytavo.entity.effect.DfcRainbowCloud;
import com.hbm.entity.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The rainbow F.L.E.I.J.A. cloud: grows like the plain one, in changing colours.
 */
public class CloudFleijaRainbowEntity extends CloudFleijaBaseEntity implements DfcRainbowCloud {
    public float scale;
    private int maxAge;

    public CloudFleijaRainbowEntity(EntityType<? extends CloudFleijaRainbowEntity> type, Level level) {
        super(type, level);
    }

    public static CloudFleijaRainbowEntity statFac(Level level, int radius, double x, double y, double z) {
        CloudFleijaRainbowEntity cloud = new CloudFleijaRainbowEntity(ModEntities.CLOUD_RAINBOW.get(), level);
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

    @Override
    public int dfc$renderColor(long tick, int pass) {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }
}

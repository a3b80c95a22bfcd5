// Stand-in for the host mod (com.hbm): the part CloudFleijaEntity and CloudFleijaRainbowEntity of com.hbm.entity.effect share, written from the addon's callers.
package com.hbm.entity.effect;

import com.cytavo.entity.effect.FolkvangrCloud;
import com.cytavo.entity.effect.FolkvangrEntity;
import com.hbm.entity.PlainEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * The two F.L.E.I.J.A. clouds: no synched data, no damage taken, and the addon's duck interface,
 * whose bodies are replaced by the addon's mixins.
 */
public abstract class CloudFleijaBaseEntity extends PlainEntity implements FolkvangrCloud {
    protected CloudFleijaBaseEntity(EntityType<? extends CloudFleijaBaseEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void dfc$applyState(float scale, float tickrate, int finishTicks, boolean finished, boolean welded) {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    public float dfc$tickrate() {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    public int dfc$finishTicks() {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    public int dfc$effectsTicks() {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    public void dfc$effectsTicks(int value) {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    public float dfc$scale() {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    public void dfc$scale(float value) {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    public int dfc$radius() {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    public boolean dfc$finished() {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    public boolean dfc$antischrab() {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    public void dfc$antischrab(boolean include) {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    public FolkvangrEntity dfc$bound() {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    public void dfc$bind(FolkvangrEntity folkvangr) {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }
}

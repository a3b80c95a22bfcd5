// Stand-in for the host mod (com.hbm): com.hbm.entity.projectile.FallingNukeEntity, written from the addon's callers.
package com.hbm.entity.projectile;

import com.hbm.entity.ModEntities;
import com.hbm.entity.PlainEntity;
import com.hbm.explosion.ExplosionNukeCustom;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A dropped custom nuke: falls until it hits the ground, then explodes with its yields. */
public class FallingNukeEntity extends PlainEntity {
    private float tnt;
    private float nuke;
    private float hydro;
    private float amat;
    private float dirty;
    private float schrab;
    private float euph;
    private UUID owner;

    public FallingNukeEntity(EntityType<? extends FallingNukeEntity> type, Level level) {
        super(type, level);
    }

    public FallingNukeEntity(Level level, float tnt, float nuke, float hydro, float amat, float dirty, float schrab, float euph) {
        this(ModEntities.FALLING_NUKE.get(), level);
        this.tnt = tnt;
        this.nuke = nuke;
        this.hydro = hydro;
        this.amat = amat;
        this.dirty = dirty;
        this.schrab = schrab;
        this.euph = euph;
    }

    /** Who dropped it, if still in the level. */
    public Entity getOwner() {
        return owner == null || !(level() instanceof ServerLevel level) ? null : level.getEntity(owner);
    }

    public void setOwner(Entity owner) {
        this.owner = owner == null ? null : owner.getUUID();
    }

    @Override
    public void tick() {
        super.tick();
        setDeltaMovement(getDeltaMovement().add(0, -0.04, 0));
        move(MoverType.SELF, getDeltaMovement());
        if (level().isClientSide() || !onGround()) return;
        ExplosionNukeCustom.explodeCustom(level(), getX(), getY(), getZ(), tnt, nuke, hydro, amat, dirty, schrab, euph);
        discard();
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        tnt = input.getFloatOr("tnt", 0F);
        nuke = input.getFloatOr("nuke", 0F);
        hydro = input.getFloatOr("hydro", 0F);
        amat = input.getFloatOr("amat", 0F);
        dirty = input.getFloatOr("dirty", 0F);
        schrab = input.getFloatOr("schrab", 0F);
        euph = input.getFloatOr("euph", 0F);
        owner = input.read("owner", UUIDUtil.CODEC).orElse(null);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("tnt", tnt);
        output.putFloat("nuke", nuke);
        output.putFloat("hydro", hydro);
        output.putFloat("amat", amat);
        output.putFloat("dirty", dirty);
        output.putFloat("schrab", schrab);
        output.putFloat("euph", euph);
        if (owner != null) output.store("owner", UUIDUtil.CODEC, owner);
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.blockentity.turret.TurretBaseNTBlockEntity, written from the addon's callers.
package com.hbm.blockentity.turret;

import java.util.List;

import com.cytavo.control.endpoint.BlockEntityControllable;
import com.cytavo.control.endpoint.TurretMobFilter;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.items.weapon.sedna.BulletConfig;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A turret: while on, it picks the nearest acceptable entity within {@link #range} as its target
 * and runs its firing tick. Slots hold ammunition; the turret fires with its bullet config while
 * any ammunition is loaded, one round per shot. Sync unit 0 is the switch and target filters.
 */
public abstract class TurretBaseNTBlockEntity extends MachineBlockEntity implements BlockEntityControllable, TurretMobFilter {
    public boolean isOn;
    public boolean targetPlayers;
    public boolean targetMobs = true;
    public boolean targetAnimals;
    public boolean targetMachines = true;
    public @Nullable Entity target;
    protected int cooldown;
    /** Targeting range in blocks. */
    private final double range;
    /** Ticks between shots. */
    private final int fireDelay;
    /** The bullet config of the loaded ammunition. */
    private final BulletConfig bulletConfig;

    protected TurretBaseNTBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, double range, int fireDelay, BulletConfig bulletConfig) {
        super(type, pos, state, 10);
        this.range = range;
        this.fireDelay = fireDelay;
        this.bulletConfig = bulletConfig;
    }

    /** Runs while on and with a target: aims and fires. */
    protected abstract void updateFiringTick();

    public void tickServer() {
        if (cooldown > 0) cooldown--;
        if (!isOn) {
            target = null;
            return;
        }
        if (target == null || !target.isAlive() || !entityAcceptableTarget(target)
                || getEntityPos(target).distanceTo(getTurretPos()) > range)
            target = seek();
        if (target != null) updateFiringTick();
    }

    private @Nullable Entity seek() {
        Vec3 origin = getTurretPos();
        Entity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity entity : level.getEntitiesOfClass(Entity.class, new AABB(worldPosition).inflate(range), this::entityAcceptableTarget)) {
            double distance = getEntityPos(entity).distanceTo(origin);
            if (distance <= range && distance < bestDistance) {
                best = entity;
                bestDistance = distance;
            }
        }
        return best;
    }

    /** The muzzle: 1.5 blocks above the base's centre. */
    public Vec3 getTurretPos() {
        return Vec3.atBottomCenterOf(worldPosition).add(0, 1.5, 0);
    }

    /** Where the turret aims at an entity: the middle of its box. */
    public Vec3 getEntityPos(Entity entity) {
        return entity.position().add(0, entity.getBbHeight() / 2.0, 0);
    }

    /** Players, hostile mobs, other mobs and non-living things each by their switch. */
    public boolean entityAcceptableTarget(Entity entity) {
        if (!entity.isAlive()) return false;
        if (entity instanceof Player player) return targetPlayers && !player.isCreative() && !player.isSpectator();
        if (entity instanceof Monster) return targetMobs;
        if (entity instanceof Mob) return targetAnimals;
        if (entity instanceof LivingEntity) return false;
        return targetMachines;
    }

    /** The bullet config if any ammunition is loaded, else null. */
    protected @Nullable BulletConfig getFirstConfigLoaded() {
        for (int slot = 0; slot < getContainerSize(); slot++) if (!getItem(slot).isEmpty()) return bulletConfig;
        return null;
    }

    /** One shot at the target with the config: takes a round and hurts the target. */
    protected void fire(BulletConfig config) {
        if (cooldown > 0 || target == null || !(level instanceof ServerLevel server)) return;
        for (int slot = 0; slot < getContainerSize(); slot++) {
            if (getItem(slot).isEmpty()) continue;
            removeItem(slot, 1);
            target.hurtServer(server, config.damageType != null ? server.damageSources().source(config.damageType) : server.damageSources().generic(),
                    10.0F * config.damageMult);
            cooldown = fireDelay;
            return;
        }
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putBoolean("isOn", isOn);
        output.putBoolean("targetPlayers", targetPlayers);
        output.putBoolean("targetMobs", targetMobs);
        output.putBoolean("targetAnimals", targetAnimals);
        output.putBoolean("targetMachines", targetMachines);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        isOn = input.getBooleanOr("isOn", false);
        targetPlayers = input.getBooleanOr("targetPlayers", false);
        targetMobs = input.getBooleanOr("targetMobs", true);
        targetAnimals = input.getBooleanOr("targetAnimals", false);
        targetMachines = input.getBooleanOr("targetMachines", true);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | 1L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            buf.writeBoolean(isOn);
            buf.writeBoolean(targetPlayers);
            buf.writeBoolean(targetMobs);
            buf.writeBoolean(targetAnimals);
            buf.writeBoolean(targetMachines);
        } else super.writeSyncUnit(unit, buf);
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            isOn = buf.readBoolean();
            targetPlayers = buf.readBoolean();
            targetMobs = buf.readBoolean();
            targetAnimals = buf.readBoolean();
            targetMachines = buf.readBoolean();
        } else super.readSyncUnit(unit, buf);
    }

    // ----- synced-field setters the host injects -----

    public void hbm$syncSet$TurretBaseNTBlockEntity$isOn(boolean value) {
        isOn = value;
        syncUnitsChanged(1, 1L);
    }

    public void hbm$syncSet$TurretBaseNTBlockEntity$targetPlayers(boolean value) {
        targetPlayers = value;
        syncUnitsChanged(1, 1L);
    }

    public void hbm$syncSet$TurretBaseNTBlockEntity$targetMobs(boolean value) {
        targetMobs = value;
        syncUnitsChanged(1, 1L);
    }

    public void hbm$syncSet$TurretBaseNTBlockEntity$targetAnimals(boolean value) {
        targetAnimals = value;
        syncUnitsChanged(1, 1L);
    }

    public void hbm$syncSet$TurretBaseNTBlockEntity$targetMachines(boolean value) {
        targetMachines = value;
        syncUnitsChanged(1, 1L);
    }

    // ----- injected by the addon (plain bodies) -----

    public List<Identifier> mobFilter() {
        // The stub always reports an empty blacklist, and setMobFilter ignores its list, so no mob
        // is filtered out here; the addon's injected version keeps the list it is given.
        return List.of();
    }

    public boolean blacklistMobFilter() {
        return true;
    }

    public void setMobFilter(List<Identifier> mobFilter) {
    }
}

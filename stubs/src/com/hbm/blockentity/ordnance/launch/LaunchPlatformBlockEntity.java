// Stand-in for the host mod (com.hbm): com.hbm.blockentity.ordnance.launch.LaunchPlatformBlockEntity, written from the addon's callers.
package com.hbm.blockentity.ordnance.launch;

import java.util.HashMap;
import java.util.Map;

import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.entity.missile.Missile;
import com.hbm.interfaces.TriggerResult;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A powered launch pad: slot 0 holds the missile item. Launching takes {@link #LAUNCH_POWER} HE,
 * makes the missile the item is bound to ({@link #defineProjectiles}), aims it and sends it up.
 */
public class LaunchPlatformBlockEntity extends MachineBlockEntity implements EnergyHandler {
    public static final long LAUNCH_POWER = 75_000L;

    /** Makes the missile of a missile item. */
    @FunctionalInterface
    public interface ProjectileFactory {
        Missile create(Level level);
    }

    private static final Map<Item, ProjectileFactory> PROJECTILES = new HashMap<>();

    static {
        defineProjectiles(PROJECTILES);
    }

    private long power;

    public LaunchPlatformBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 1);
    }

    /** Binds missile items to their missiles (the stand-in's host has none of its own). */
    protected static void defineProjectiles(Map<Item, ProjectileFactory> bindings) {
    }

    /** Launches the loaded missile at the target, optionally tracking an entity. */
    public TriggerResult launchTransaction(int targetX, int targetZ, @Nullable Entity tracking) {
        ProjectileFactory factory = PROJECTILES.get(getItem(0).getItem());
        if (factory == null) return TriggerResult.MISSING_COMPONENT;
        if (power < LAUNCH_POWER) return TriggerResult.MISSING_COMPONENT;
        Missile missile = factory.create(level);
        missile.targetX = targetX;
        missile.targetZ = targetZ;
        missile.setPos(worldPosition.getX() + 0.5, worldPosition.getY() + 1.5, worldPosition.getZ() + 0.5);
        level.addFreshEntity(missile);
        power -= LAUNCH_POWER;
        removeItem(0, 1);
        markChanged();
        return TriggerResult.DETONATED;
    }

    public long getPower() {
        return power;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public long getMaxPower() {
        return 100_000L;
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putLong("power", power);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        power = input.getLongOr("power", 0L);
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.FireboxBaseBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine;

import com.hbm.api.tile.HeatHandler;
import com.hbm.blockentity.MachineBlockEntity;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A burner heating the machine above it: fuel in its slots burns for the fuel's burn time, adding
 * {@link #heatRate()} heat a tick up to {@link #getMaxHeat()}; machines drain the heat. Sync unit 0
 * is heat and burn time.
 */
public abstract class FireboxBaseBlockEntity extends MachineBlockEntity implements HeatHandler {
    public int heatEnergy;
    public int burnTime;

    protected FireboxBaseBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int slots) {
        super(type, pos, state, slots);
    }

    public abstract int getMaxHeat();

    protected abstract int heatRate();

    public void tickServer() {
        if (burnTime <= 0) {
            for (int slot = 0; slot < getContainerSize(); slot++) {
                ItemStack fuel = getItem(slot);
                int time = burnDuration(fuel);
                if (time > 0) {
                    burnTime = time;
                    removeItem(slot, 1);
                    break;
                }
            }
        }
        if (burnTime > 0) {
            burnTime--;
            heatEnergy = Math.min(getMaxHeat(), heatEnergy + heatRate());
            markChanged();
        }
        syncUnitsChanged(1, 1L);
        networkPackNT(25);
    }

    /** Ticks the stack's item burns: coal and charcoal 1600, a lava bucket 20000, anything else not at all. */
    protected static int burnDuration(ItemStack fuel) {
        if (fuel.is(Items.COAL) || fuel.is(Items.CHARCOAL)) return 1600;
        if (fuel.is(Items.LAVA_BUCKET)) return 20_000;
        return 0;
    }

    public int getHeatStored() {
        return heatEnergy;
    }

    public void drainHeat(int heat) {
        heatEnergy = Math.max(0, heatEnergy - heat);
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("heatEnergy", heatEnergy);
        output.putInt("burnTime", burnTime);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        heatEnergy = input.getIntOr("heatEnergy", 0);
        burnTime = input.getIntOr("burnTime", 0);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | 1L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            buf.writeInt(heatEnergy);
            buf.writeInt(burnTime);
        } else super.writeSyncUnit(unit, buf);
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            heatEnergy = buf.readInt();
            burnTime = buf.readInt();
        } else super.readSyncUnit(unit, buf);
    }
}

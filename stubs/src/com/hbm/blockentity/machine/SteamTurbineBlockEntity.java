// Stand-in for the host mod (com.hbm): the part LargeTurbineBlockEntity and thermal.CompactTurbineBlockEntity of com.hbm.blockentity.machine share, written from the addon's callers.
package com.hbm.blockentity.machine;

import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.inventory.fluid.tank.FluidTankNTM;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A steam turbine: steam in tank 0, spent steam out of tank 1, the power it makes buffered. Sync unit 0 ends with the power. */
public abstract class SteamTurbineBlockEntity extends FluidConverterBlockEntity implements EnergyHandler {
    protected long power;

    protected SteamTurbineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, FluidTankNTM steam, FluidTankNTM spent) {
        super(type, pos, state, steam, "steam", spent, "spent");
    }

    public long getPower() {
        return power;
    }

    public void setPower(long power) {
        this.power = power;
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putLong("power", power);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        power = input.getLongOr("power", 0L);
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        super.writeSyncUnit(unit, buf);
        if (unit == 0) buf.writeLong(power);
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        super.readSyncUnit(unit, buf);
        if (unit == 0) power = buf.readLong();
    }
}

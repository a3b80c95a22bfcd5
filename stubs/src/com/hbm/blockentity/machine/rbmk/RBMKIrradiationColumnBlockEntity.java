// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.rbmk.RBMKIrradiationColumnBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.rbmk;

import com.hbm.blocks.ModBlockEntities;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.tank.FluidTankNTM;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * An irradiation column (outgasser): flux from the neighbouring rods builds up progress; at the
 * threshold one batch of gas goes into the tank. Sync unit 5.
 */
public class RBMKIrradiationColumnBlockEntity extends RBMKBaseBlockEntity {
    public static final int BATCH = 1000;

    public final FluidTankNTM gas = new FluidTankNTM(NTMFluids.TRITIUM, 64_000);
    public double progress;
    public float threshold = 10_000F;

    public RBMKIrradiationColumnBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RBMK_OUTGASSER.get(), pos, state, 2);
        gas.bindOwner(this);
    }

    public RBMKColumnType columnType() {
        return RBMKColumnType.OUTGASSER;
    }

    public void tickServer() {
        double old = progress;
        for (Direction side : Direction.Plane.HORIZONTAL)
            if (level.getBlockEntity(worldPosition.relative(side)) instanceof RBMKRodBlockEntity rod) progress += rod.fluxOut;
        if (progress >= threshold && gas.getMaxFill() - gas.getFill() >= BATCH) {
            progress -= threshold;
            gas.fill(gas.getFluid(), BATCH, true);
        }
        if (old != progress) {
            markChanged();
            syncUnitsChanged(1, 1L << 5);
        }
        super.tickServer();
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        gas.serialize(output.child("gas"));
        output.putDouble("progress", progress);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("gas").ifPresent(gas::deserialize);
        progress = input.getDoubleOr("progress", 0D);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | (1L << 5);
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        if (unit == 5) {
            gas.packetSerialize(buf);
            buf.writeDouble(progress);
        } else super.writeSyncUnit(unit, buf);
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        if (unit == 5) {
            gas.packetDeserialize(buf);
            progress = buf.readDouble();
        } else super.readSyncUnit(unit, buf);
    }
}

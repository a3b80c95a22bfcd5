// Stand-in for the host mod (com.hbm): the part the two-tank fluid machines of com.hbm.blockentity.machine and .thermal share (turbines, heat exchanger, boiler, condenser), written from the addon's callers.
package com.hbm.blockentity.machine;

import com.hbm.api.fluidmk2.FluidTankHandler;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.inventory.fluid.tank.FluidTankNTM;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A machine that turns the fluid it takes into tank 0 into the fluid it gives from tank 1. The tanks
 * are saved under their keys; sync unit 0 is the two tanks, followed by what a subclass writes after.
 */
public abstract class FluidConverterBlockEntity extends MachineBlockEntity implements FluidTankHandler {
    public final FluidTankNTM[] tanks;
    private final FluidTankNTM[] receiving;
    private final FluidTankNTM[] sending;
    private final String inputKey;
    private final String outputKey;

    protected FluidConverterBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
                                        FluidTankNTM input, String inputKey, FluidTankNTM output, String outputKey) {
        super(type, pos, state, 0);
        tanks = new FluidTankNTM[] {input, output};
        receiving = new FluidTankNTM[] {input};
        sending = new FluidTankNTM[] {output};
        this.inputKey = inputKey;
        this.outputKey = outputKey;
        input.bindOwner(this);
        output.bindOwner(this);
    }

    public FluidTankNTM[] getReceivingTanks() {
        return receiving;
    }

    public FluidTankNTM[] getSendingTanks() {
        return sending;
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        tanks[0].serialize(output.child(inputKey));
        tanks[1].serialize(output.child(outputKey));
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child(inputKey).ifPresent(tanks[0]::deserialize);
        input.child(outputKey).ifPresent(tanks[1]::deserialize);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | 1L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            tanks[0].packetSerialize(buf);
            tanks[1].packetSerialize(buf);
        } else super.writeSyncUnit(unit, buf);
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            tanks[0].packetDeserialize(buf);
            tanks[1].packetDeserialize(buf);
        } else super.readSyncUnit(unit, buf);
    }
}

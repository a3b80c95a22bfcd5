// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.thermal.SteamCondenserBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.thermal;

import com.hbm.api.fluidmk2.FluidTankHandler;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.tank.FluidTankNTM;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** The condenser: spent steam in tank 0 condenses 1:1 into water in tank 1, up to 100 mB a tick. */
public class SteamCondenserBlockEntity extends MachineBlockEntity implements FluidTankHandler {
    public final FluidTankNTM[] tanks = {new FluidTankNTM(NTMFluids.SPENTSTEAM, 100), new FluidTankNTM(NTMFluids.WATER, 100)};
    private final FluidTankNTM[] receiving = {tanks[0]};
    private final FluidTankNTM[] sending = {tanks[1]};

    public SteamCondenserBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 0);
        tanks[0].bindOwner(this);
        tanks[1].bindOwner(this);
    }

    public void tickServer() {
        int moved = Math.min(tanks[0].getFill(), tanks[1].getMaxFill() - tanks[1].getFill());
        if (moved > 0) {
            tanks[0].setFill(tanks[0].getFill() - moved);
            tanks[1].setFill(tanks[1].getFill() + moved);
            markChanged();
        }
        syncUnitsChanged(1, 1L);
        networkPackNT(25);
    }

    public FluidTankNTM[] getReceivingTanks() {
        return receiving;
    }

    public FluidTankNTM[] getSendingTanks() {
        return sending;
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        tanks[0].serialize(output.child("steam"));
        tanks[1].serialize(output.child("water"));
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("steam").ifPresent(tanks[0]::deserialize);
        input.child("water").ifPresent(tanks[1]::deserialize);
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

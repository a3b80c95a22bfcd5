// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.LargeTurbineBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine;

import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.api.fluidmk2.FluidTankHandler;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.inventory.fluid.trait.CoolableTrait;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The large steam turbine: the steam in tank 0 cools by its turbine step into tank 1, up to a
 * quarter of the input tank a tick, generating ops x heat x efficiency HE. Sync unit 0 is the tanks
 * and power.
 */
public class LargeTurbineBlockEntity extends MachineBlockEntity implements FluidTankHandler, EnergyHandler {
    public final FluidTankNTM[] tanks = {new FluidTankNTM(NTMFluids.STEAM, 512_000), new FluidTankNTM(NTMFluids.SPENTSTEAM, 10_240_000)};
    private final FluidTankNTM[] receiving = {tanks[0]};
    private final FluidTankNTM[] sending = {tanks[1]};
    private long power;

    public LargeTurbineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 0);
        tanks[0].bindOwner(this);
        tanks[1].bindOwner(this);
    }

    public void tickServer() {
        CoolableTrait trait = NTMFluidProperties.getTrait(tanks[0].getTankType(), CoolableTrait.class);
        if (trait != null && trait.efficiency(CoolableTrait.Mode.TURBINE) > 0) {
            double eff = trait.efficiency(CoolableTrait.Mode.TURBINE);
            tanks[1].setTankType(trait.product());
            int inputOps = tanks[0].getFill() / trait.consumed();
            int outputOps = (tanks[1].getMaxFill() - tanks[1].getFill()) / trait.produced();
            int cap = (int) Math.ceil(tanks[0].getFill() / 4D / trait.consumed());
            int ops = Math.min(inputOps, Math.min(outputOps, cap));
            tanks[0].setFill(tanks[0].getFill() - ops * trait.consumed());
            tanks[1].setFill(tanks[1].getFill() + ops * trait.produced());
            power = Math.min(getMaxPower(), power + (long) (ops * trait.heat() * eff));
            if (ops > 0) markChanged();
        }
        syncUnitsChanged(1, 1L);
        networkPackNT(50);
    }

    public long getPower() {
        return power;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public long getMaxPower() {
        return 100_000_000L;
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
        tanks[1].serialize(output.child("spent"));
        output.putLong("power", power);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("steam").ifPresent(tanks[0]::deserialize);
        input.child("spent").ifPresent(tanks[1]::deserialize);
        power = input.getLongOr("power", 0L);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | 1L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            tanks[0].packetSerialize(buf);
            tanks[1].packetSerialize(buf);
            buf.writeLong(power);
        } else super.writeSyncUnit(unit, buf);
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            tanks[0].packetDeserialize(buf);
            tanks[1].packetDeserialize(buf);
            power = buf.readLong();
        } else super.readSyncUnit(unit, buf);
    }
}

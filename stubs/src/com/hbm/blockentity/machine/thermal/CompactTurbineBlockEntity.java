// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.thermal.CompactTurbineBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.thermal;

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
 * The compact steam turbine: up to 6000 operations a tick of the steam in tank 0 cool by their
 * turbine step into tank 1, generating heat x efficiency HE each ({@link #generationTick}). Sync unit 0
 * is the tanks and power.
 */
public class CompactTurbineBlockEntity extends MachineBlockEntity implements FluidTankHandler, EnergyHandler {
    public final FluidTankNTM[] tanks = {new FluidTankNTM(NTMFluids.STEAM, 64_000), new FluidTankNTM(NTMFluids.SPENTSTEAM, 128_000)};
    private final FluidTankNTM[] receiving = {tanks[0]};
    private final FluidTankNTM[] sending = {tanks[1]};
    private long power;

    public CompactTurbineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 0);
        tanks[0].bindOwner(this);
        tanks[1].bindOwner(this);
    }

    public void tickServer() {
        long generated = 0L;
        CoolableTrait trait = NTMFluidProperties.getTrait(tanks[0].getTankType(), CoolableTrait.class);
        double efficiency = trait == null ? 0 : trait.efficiency(CoolableTrait.Mode.TURBINE);
        if (efficiency > 0) {
            tanks[1].setTankType(trait.product());
            int ops = Math.min(6000, Math.min(tanks[0].getFill() / trait.consumed(),
                    (tanks[1].getMaxFill() - tanks[1].getFill()) / trait.produced()));
            if (ops > 0) {
                tanks[0].setFill(tanks[0].getFill() - ops * trait.consumed());
                tanks[1].setFill(tanks[1].getFill() + ops * trait.produced());
                generated = (long) (ops * trait.heat() * efficiency);
            }
        }
        generationTick(generated);
        syncUnitsChanged(1, 1L);
        networkPackNT(25);
    }

    /** Adds the tick's generation to the buffer. */
    protected void generationTick(long generated) {
        if (generated <= 0) return;
        power = Math.min(getMaxPower(), power + generated);
        markChanged();
    }

    public long getPower() {
        return power;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public long getMaxPower() {
        return 1_000_000L;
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

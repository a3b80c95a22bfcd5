// Stand-in for the host mod (com.hbm): com.hbm.blockentity.processing.ChemicalPlantBlockEntity, written from the addon's callers.
package com.hbm.blockentity.processing;

import com.cytavo.blockentity.machine.FirestormPlant;
import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.api.fluidmk2.FluidTankHandler;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blocks.ModBlockEntities;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.inventory.recipes.ModRecipes;
import com.hbm.modules.machine.ModuleMachineBase;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The chemical plant: slot 0 battery, 1 blueprint, 4..6 item inputs, 7..9 item outputs, three input
 * and three output tanks; its {@link ModuleMachineBase} runs the selected chemical plant recipe.
 * Sync unit 0 is power and the module, 1 the tanks.
 */
public class ChemicalPlantBlockEntity extends MachineBlockEntity implements EnergyHandler, FluidTankHandler, FirestormPlant {
    public final FluidTankNTM[] inputTanks = new FluidTankNTM[3];
    public final FluidTankNTM[] outputTanks = new FluidTankNTM[3];
    public final ModuleMachineBase module;
    public boolean didProcess;
    private long power;

    public ChemicalPlantBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CHEMICAL_PLANT.get(), pos, state, 10);
        for (int i = 0; i < 3; i++) {
            inputTanks[i] = new FluidTankNTM(Fluids.EMPTY, 24_000);
            outputTanks[i] = new FluidTankNTM(Fluids.EMPTY, 24_000);
            inputTanks[i].bindOwner(this);
            outputTanks[i].bindOwner(this);
        }
        module = new ModuleMachineBase(0, this, ModRecipes.CHEMICAL_PLANT, this, new int[] {4, 5, 6}, new int[] {7, 8, 9}, inputTanks, outputTanks);
    }

    public void tickServer() {
        module.update(1.0, 1.0, true, getItem(1));
        boolean processed = module.didProcess;
        if (module.markDirty) markChanged();
        if (processed != didProcess || module.progress != 0) syncUnitsChanged(1, 1L);
        didProcess = processed;
        syncUnitsChanged(1, 2L);
        networkPackNT(100);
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

    public FluidTankNTM[] getReceivingTanks() {
        return inputTanks;
    }

    public FluidTankNTM[] getSendingTanks() {
        return outputTanks;
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putLong("power", power);
        for (int i = 0; i < 3; i++) {
            inputTanks[i].serialize(output.child("in" + i));
            outputTanks[i].serialize(output.child("out" + i));
        }
        module.save(output);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        power = input.getLongOr("power", 0L);
        for (int i = 0; i < 3; i++) {
            int tank = i;
            input.child("in" + i).ifPresent(in -> inputTanks[tank].deserialize(in));
            input.child("out" + i).ifPresent(in -> outputTanks[tank].deserialize(in));
        }
        module.load(input);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | 3L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        switch (unit) {
            case 0 -> {
                buf.writeLong(power);
                buf.writeBoolean(didProcess);
                module.serialize(buf);
            }
            case 1 -> {
                for (FluidTankNTM tank : inputTanks) tank.packetSerialize(buf);
                for (FluidTankNTM tank : outputTanks) tank.packetSerialize(buf);
            }
            default -> super.writeSyncUnit(unit, buf);
        }
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        switch (unit) {
            case 0 -> {
                power = buf.readLong();
                didProcess = buf.readBoolean();
                module.deserialize(buf);
            }
            case 1 -> {
                for (FluidTankNTM tank : inputTanks) tank.packetDeserialize(buf);
                for (FluidTankNTM tank : outputTanks) tank.packetDeserialize(buf);
            }
            default -> super.readSyncUnit(unit, buf);
        }
    }

    // ----- injected by the addon (plain bodies) -----

    public boolean firestorm$destroyed() {
        // Here the plant is never destroyed or burning, and ignite and tryExtinguish do nothing;
        // the addon's injected versions keep that fire state on the plant.
        return false;
    }

    public boolean firestorm$burning() {
        return false;
    }

    public void firestorm$ignite() {
    }

    public void tryExtinguish(Level level, BlockPos pos, Agent agent) {
    }
}

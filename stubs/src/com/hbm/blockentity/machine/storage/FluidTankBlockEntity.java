// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.storage.FluidTankBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.storage;

import com.cytavo.blockentity.network.AmatTankBridge;
import com.cytavo.control.endpoint.BlockEntityControllable;
import com.hbm.api.fluidmk2.FluidTankHandler;
import com.hbm.blockentity.GraphResident;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blocks.ModBlockEntities;
import com.hbm.inventory.fluid.tank.FluidTankNTM;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The large fluid tank (a multiblock core): one 256 000 mB tank that takes, gives or buffers fluid by
 * its {@link TransferMode}. Slots 0/1 load containers into it, 2/3 fill containers from it. A damaged tank (saved
 * state) moves nothing. Sync unit 0 is the tank, mode and damage.
 */
public class FluidTankBlockEntity extends MachineBlockEntity implements FluidTankHandler, GraphResident, BlockEntityControllable, AmatTankBridge {
    public final FluidTankNTM tank;
    private final FluidTankNTM[] tanks;
    private TransferMode mode = TransferMode.RECEIVE;
    private boolean damaged;

    public FluidTankBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FLUID_TANK.get(), pos, state, 4);
        this.tank = new FluidTankNTM(Fluids.EMPTY, 256_000);
        this.tank.bindOwner(this);
        this.tanks = new FluidTankNTM[] {tank};
    }

    public TransferMode getMode() {
        return mode;
    }

    public void setMode(TransferMode mode) {
        if (this.mode == mode) return;
        this.mode = mode;
        markChanged();
        syncUnitsChanged(1, 1L);
    }

    /** Steps to the next mode (RECEIVE, BUFFER, PROVIDE, NONE, then RECEIVE again). */
    public void cycleMode() {
        setMode(mode.next());
    }

    /** The radio command "mode" sets the mode by its code. */
    public void runRadioFunction(String function, String value) {
        if (!"mode".equals(function)) return;
        try {
            int code = Integer.parseInt(value.trim());
            if (code >= 0 && code <= TransferMode.NONE.code()) setMode(TransferMode.of(code));
        } catch (NumberFormatException ignored) {
        }
    }

    public boolean isDamaged() {
        return damaged;
    }

    public FluidTankNTM[] getReceivingTanks() {
        return !damaged && (mode == TransferMode.RECEIVE || mode == TransferMode.BUFFER) ? tanks : NO_TANKS;
    }

    public FluidTankNTM[] getSendingTanks() {
        return !damaged && (mode == TransferMode.PROVIDE || mode == TransferMode.BUFFER) ? tanks : NO_TANKS;
    }

    public void tickServer() {
        int before = tank.getFill();
        if (!damaged) {
            tank.loadTank(0, 1, inventory);
            tank.unloadTank(2, 3, inventory);
        }
        if (before != tank.getFill()) {
            markChanged();
            syncUnitsChanged(1, 1L);
        }
        networkPackNT(150);
    }

    public void onGraphLoad(ServerLevel level) {
    }

    public void onGraphDetach(ServerLevel level) {
    }

    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        tank.serialize(output.child("tank"));
        output.putInt("mode", mode.code());
        output.putBoolean("damaged", damaged);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("tank").ifPresent(tank::deserialize);
        mode = TransferMode.of(input.getIntOr("mode", TransferMode.RECEIVE.code()));
        damaged = input.getBooleanOr("damaged", false);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | 1L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            tank.packetSerialize(buf);
            buf.writeByte(mode.code());
            buf.writeBoolean(damaged);
        } else super.writeSyncUnit(unit, buf);
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            tank.packetDeserialize(buf);
            mode = TransferMode.of(buf.readByte());
            damaged = buf.readBoolean();
        } else super.readSyncUnit(unit, buf);
    }

    // ----- injected by the addon (plain bodies) -----

    public void refreshChargedBridge(ServerLevel level) {
    }

    public long credit() {
        return 0L;
    }

    public void consumeCredit(long amount) {
    }
}

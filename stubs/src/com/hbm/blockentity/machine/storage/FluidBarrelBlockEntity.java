// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.storage.FluidBarrelBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.storage;

import com.cytavo.blockentity.network.AmatTankBridge;
import com.cytavo.control.endpoint.BlockEntityControllable;
import com.hbm.api.fluidmk2.FluidPipeGraph;
import com.hbm.api.fluidmk2.FluidTankHandler;
import com.hbm.api.fluidmk2.PipeData;
import com.hbm.blockentity.GraphResident;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blocks.ModBlockEntities;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.uninos.graph.LevelNodeGraph;
import com.hbm.uninos.graph.PhysicalGraph;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A fluid barrel: one tank, taking from pipes and machines, giving to them, or both (by its
 * {@link TransferMode}). In buffer mode it joins the pipe graph itself, as a node open on all six
 * faces. Slots 0/1 load containers into it, 2/3 fill containers from it. Sync unit 0 is the tank
 * and mode.
 */
public class FluidBarrelBlockEntity extends MachineBlockEntity implements FluidTankHandler, GraphResident, BlockEntityControllable, AmatTankBridge {
    public final FluidTankNTM tank;
    private TransferMode mode = TransferMode.BUFFER;
    private final FluidTankNTM[] tanks;

    public FluidBarrelBlockEntity(BlockPos pos, BlockState state, int capacity) {
        super(ModBlockEntities.BARREL.get(), pos, state, 4);
        this.tank = new FluidTankNTM(Fluids.EMPTY, capacity);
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
        syncUnitsChanged(3, 1L);
        if (level instanceof ServerLevel server) joinFluidGraph(server);
    }

    public FluidTankNTM[] getReceivingTanks() {
        return mode == TransferMode.RECEIVE || mode == TransferMode.BUFFER ? tanks : NO_TANKS;
    }

    public FluidTankNTM[] getSendingTanks() {
        return mode == TransferMode.PROVIDE || mode == TransferMode.BUFFER ? tanks : NO_TANKS;
    }

    /** Whether the barrel takes part in networks of the fluid. */
    public boolean connectsFluid(Fluid fluid) {
        return mode != TransferMode.NONE && tank.joins(fluid);
    }

    public void tickServer() {
        int before = tank.getFill();
        boolean moved = tank.loadTank(0, 1, inventory) | tank.unloadTank(2, 3, inventory);
        if (moved || before != tank.getFill()) {
            markChanged();
            syncUnitsChanged(1, 1L);
        }
        networkPackNT(25);
    }

    public void onGraphLoad(ServerLevel level) {
        joinFluidGraph(level);
    }

    public void onGraphDetach(ServerLevel level) {
        LevelNodeGraph<PipeData> graph = FluidPipeGraph.KIND.loaded(level);
        if (graph != null && graph.getNode(worldPosition.asLong()) != null && graph.getNode(worldPosition.asLong()).machineOwned)
            graph.removeNode(worldPosition.asLong());
    }

    /** In buffer mode with a declared fluid, the barrel is a node of the pipe graph (open on all faces). */
    protected void joinFluidGraph(ServerLevel level) {
        onGraphDetach(level);
        Fluid fluid = tank.getDeclaredFluid();
        if (mode != TransferMode.BUFFER || fluid == null || fluid == Fluids.EMPTY) return;
        int mask = 63;
        for (Direction side : Direction.values()) if (!arm(level, side, fluid)) mask &= ~(1 << side.ordinal());
        FluidPipeGraph.graphAt(level, worldPosition.asLong()).addMachineNode(worldPosition.asLong(), new PipeData(NTMFluidProperties.kindOf(fluid)), mask, true);
        PhysicalGraph.refreshAround(level, worldPosition);
    }

    /** Whether the barrel's face may join the pipe graph (anything of the fluid there, or nothing yet). */
    protected boolean arm(Level level, Direction side, Fluid fluid) {
        BlockPos at = worldPosition.relative(side);
        return level.getBlockState(at).isAir() || PhysicalGraph.fluidContact(level, at, side.getOpposite(), fluid);
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        tank.serialize(output.child("tank"));
        output.putInt("mode", mode.code());
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("tank").ifPresent(tank::deserialize);
        mode = TransferMode.of(input.getIntOr("mode", TransferMode.BUFFER.code()));
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | 1L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            tank.packetSerialize(buf);
            buf.writeByte(mode.code());
        } else super.writeSyncUnit(unit, buf);
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            tank.packetDeserialize(buf);
            mode = TransferMode.of(buf.readByte());
        } else super.readSyncUnit(unit, buf);
    }

    // ----- injected by the addon (plain bodies) -----

    public BlockPos getControlPos() {
        return worldPosition;
    }

    public Level getControlWorld() {
        return level;
    }

    public void refreshChargedBridge(ServerLevel level) {
    }

    public long credit() {
        return 0L;
    }

    public void consumeCredit(long amount) {
    }
}

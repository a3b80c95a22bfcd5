// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.reactor.ResearchReactorBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.reactor;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blocks.ModBlockEntities;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The research reactor: 12 plate slots, control rods at {@link #rodPosition} (0 in .. 1 out) moving
 * toward {@link #rodTarget}, heat and the flux of the tick. Each tick the rods move, the flux resets,
 * the plates react ({@link #reactPlates}) and the heat sheds a part of itself. Sync unit 0 is the
 * reactor state.
 */
public class ResearchReactorBlockEntity extends MachineBlockEntity {
    public static final int MAX_HEAT = 50_000;

    public int heat;
    public int totalFlux;
    public double rodPosition;
    public double rodTarget;

    public ResearchReactorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.REACTOR_RESEARCH.get(), pos, state, 12);
    }

    public void tickServer() {
        if (rodPosition < rodTarget) rodPosition = Math.min(rodTarget, rodPosition + 0.0125);
        else if (rodPosition > rodTarget) rodPosition = Math.max(rodTarget, rodPosition - 0.0125);
        totalFlux = 0;
        reactPlates();
        heat = Math.max(0, heat - Math.max(1, heat / 100));
        if (heat > MAX_HEAT) failColumn();
        syncUnitsChanged(1, 1L);
        networkPackNT(50);
    }

    /** Each plate adds heat and flux in proportion to how far the rods are out. */
    protected void reactPlates() {
        int plates = 0;
        for (int slot = 0; slot < getContainerSize(); slot++) if (!getItem(slot).isEmpty()) plates++;
        int flux = (int) (plates * 20 * rodPosition);
        totalFlux += flux;
        heat += flux;
    }

    /** The column fails: its plates are lost and the reactor block is removed. */
    public void failColumn() {
        for (int slot = 0; slot < getContainerSize(); slot++) setItem(slot, ItemStack.EMPTY);
        heat = 0;
        if (level != null && !level.isClientSide() && level.getBlockEntity(worldPosition) == this)
            level.removeBlock(worldPosition, false);
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("heat", heat);
        output.putDouble("rodPosition", rodPosition);
        output.putDouble("rodTarget", rodTarget);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        heat = input.getIntOr("heat", 0);
        rodPosition = input.getDoubleOr("rodPosition", 0.0);
        rodTarget = input.getDoubleOr("rodTarget", 0.0);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | 1L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            buf.writeInt(heat);
            buf.writeInt(totalFlux);
            buf.writeDouble(rodPosition);
            buf.writeDouble(rodTarget);
        } else super.writeSyncUnit(unit, buf);
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            heat = buf.readInt();
            totalFlux = buf.readInt();
            rodPosition = buf.readDouble();
            rodTarget = buf.readDouble();
        } else super.readSyncUnit(unit, buf);
    }

    // ----- synced-field setters the host injects -----

    public void hbm$syncSet$ResearchReactorBlockEntity$heat(int value) {
        if (heat == value) return;
        heat = value;
        syncUnitsChanged(1, 1L);
    }

    public void hbm$syncSet$ResearchReactorBlockEntity$totalFlux(int value) {
        if (totalFlux == value) return;
        totalFlux = value;
        syncUnitsChanged(1, 1L);
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.WavelengthLaserBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine;

import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.api.energymk2.ItemEnergyTransfer;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blocks.multiblock.MultiblockCellBlock;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.items.machine.EnumWavelengths;
import com.hbm.util.ChunkUtil;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The free-electron laser (a multiblock facing its beam). Slot 0 is the battery it charges from. While
 * enabled with a wavelength, each tick costs {@link #workEnergy()}; the beam runs from 3 to 24 blocks
 * ahead, feeds the wavelength to every SILEX whose surface it crosses and stops at the first opaque
 * block ({@link #reach}). Sync unit 0 is the laser state.
 */
public class WavelengthLaserBlockEntity extends MachineBlockEntity implements EnergyHandler {
    public long energy;
    public EnumWavelengths wavelength = EnumWavelengths.NULL;
    public boolean enabled;
    public boolean receiverMissing;
    public int reach;

    public WavelengthLaserBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 2);
    }

    public void tickServer() {
        runServerOperation();
        syncUnitsChanged(1, 1L);
        networkPackNT(50);
    }

    protected void runServerOperation() {
        chargeAndSelectWavelength();
        receiverMissing = true;
        if (!enabled || wavelength == EnumWavelengths.NULL || energy < workEnergy()) return;
        energy -= workEnergy();
        Direction facing = getBlockState().getValue(MultiblockCoreBlock.FACING);
        reach = 24;
        for (int s = 3; s < 24; s++) {
            BlockPos at = worldPosition.offset(facing.getStepX() * s, 1, facing.getStepZ() * s);
            BlockState state = ChunkUtil.blockStateIfLoaded(level, at);
            if (state == null) {
                reach = s;
                return;
            }
            if (isSeparatorSurface(level, at, state)) {
                BlockPos core = at.offset(facing.getStepX(), -1, facing.getStepZ());
                if (ChunkUtil.blockEntityIfLoaded(level, core) instanceof SilexBlockEntity silex
                        && orientationCompatible(silex.getBlockState().getValue(MultiblockCoreBlock.FACING), facing)) {
                    silex.supplyWavelength(wavelength);
                    receiverMissing = false;
                }
                continue;
            }
            if (beamOpaque(state)) {
                reach = s;
                return;
            }
        }
    }

    /** Charges from the battery in slot 0, up to the capacity. */
    public void chargeAndSelectWavelength() {
        energy += ItemEnergyTransfer.extract(this, 0, getMaxPower() - energy, false);
    }

    /** Energy per tick of beam. */
    public long workEnergy() {
        return 10_000L;
    }

    /** Energy reflected back at which the laser overloads. */
    public double feedbackThreshold() {
        return 1_000.0;
    }

    /** Whether the beam crosses a separator's surface at the position: any multiblock cell. */
    public static boolean isSeparatorSurface(Level level, BlockPos pos, BlockState state) {
        return state.getBlock() instanceof MultiblockCellBlock;
    }

    /** A separator takes the beam through its side: its facing is across the beam. */
    public static boolean orientationCompatible(Direction separator, Direction laser) {
        return separator.getAxis() != laser.getAxis();
    }

    /** Whether the beam stops at the state. */
    public static boolean beamOpaque(BlockState state) {
        return !state.isAir() && !state.canBeReplaced();
    }

    public long getPower() {
        return energy;
    }

    public void setPower(long power) {
        energy = power;
    }

    public long getMaxPower() {
        return 50_000_000L;
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putLong("energy", energy);
        output.putInt("wavelength", wavelength.ordinal());
        output.putBoolean("enabled", enabled);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        energy = input.getLongOr("energy", 0L);
        wavelength = EnumWavelengths.values()[Math.floorMod(input.getIntOr("wavelength", 0), EnumWavelengths.values().length)];
        enabled = input.getBooleanOr("enabled", false);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | 1L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            buf.writeLong(energy);
            buf.writeByte(wavelength.ordinal());
            buf.writeBoolean(enabled);
            buf.writeBoolean(receiverMissing);
            buf.writeByte(reach);
        } else super.writeSyncUnit(unit, buf);
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            energy = buf.readLong();
            wavelength = EnumWavelengths.values()[buf.readByte()];
            enabled = buf.readBoolean();
            receiverMissing = buf.readBoolean();
            reach = buf.readByte();
        } else super.readSyncUnit(unit, buf);
    }
}

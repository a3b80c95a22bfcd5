// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.SilexBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.items.machine.EnumWavelengths;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The laser isotope separator (a multiblock). It works at the wavelength a laser supplies; without
 * a supply for 20 ticks it falls back to none. Sync unit 0 is the wavelength.
 */
public class SilexBlockEntity extends MachineBlockEntity {
    private EnumWavelengths wavelength = EnumWavelengths.NULL;
    private int supplied;

    public SilexBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 4);
    }

    public EnumWavelengths wavelength() {
        return wavelength;
    }

    /** A laser feeds this wavelength in this tick. */
    public void supplyWavelength(EnumWavelengths wavelength) {
        this.wavelength = wavelength;
        supplied = 20;
        syncUnitsChanged(1, 1L);
    }

    /**
     * This stub does nothing with its four slots and only times out the wavelength, unlike the
     * host's separator, which processes what it holds at the supplied wavelength.
     */
    public void tickServer() {
        if (supplied > 0 && --supplied == 0) {
            wavelength = EnumWavelengths.NULL;
            syncUnitsChanged(1, 1L);
        }
        networkPackNT(50);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | 1L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) buf.writeByte(wavelength.ordinal());
        else super.writeSyncUnit(unit, buf);
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) wavelength = EnumWavelengths.values()[buf.readByte()];
        else super.readSyncUnit(unit, buf);
    }
}

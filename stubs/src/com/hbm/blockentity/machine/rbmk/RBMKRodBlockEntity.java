// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.rbmk.RBMKRodBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.rbmk;

import com.cytavo.blockentity.machine.rbmk.CursedRBMKFuelColor;
import com.hbm.blocks.ModBlockEntities;
import com.hbm.items.machine.RBMKRodItem;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A fuel column: the rod in slot 0 burns the neutron flux it receives (plus its own), heats the
 * column by it, and passes flux on to the rods up to four columns away in each direction.
 * Sync units: 5 flux, 6 whether a rod is in.
 */
public class RBMKRodBlockEntity extends RBMKBaseBlockEntity implements CursedRBMKFuelColor {
    public static final int FLUX_RANGE = 4;

    public boolean hasRod;
    public double fluxIn;
    public double fluxOut;
    /** Display colour of the rod's fuel (RGB); white until a rod sets it. */
    public int rodColor = 0xFFFFFF;
    /** Flux the rod gave off on its last tick, as the column's glow reads it. */
    public double fluxQuantity;

    public RBMKRodBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.RBMK_ROD.get(), pos, state);
    }

    protected RBMKRodBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 1);
    }

    public RBMKColumnType columnType() {
        return RBMKColumnType.FUEL;
    }

    /** Flux arriving from another rod this tick. */
    public void receiveFlux(double flux) {
        fluxIn += flux;
    }

    public void tickServer() {
        ItemStack rod = getItem(0);
        boolean had = hasRod;
        hasRod = rod.getItem() instanceof RBMKRodItem;
        double oldOut = fluxOut;
        if (hasRod) {
            double enrichment = RBMKRodItem.getEnrichment(rod);
            fluxOut = (fluxIn + 1D) * enrichment;
            heat += fluxOut * 0.05D;
            spreadFlux(fluxOut);
        } else {
            fluxOut = 0D;
        }
        fluxIn = 0D;
        fluxQuantity = fluxOut;
        if (had != hasRod || oldOut != fluxOut) {
            markChanged();
            syncUnitsChanged(1, (1L << 5) | (1L << 6));
        }
        if (heat > this.maxHeat()) this.meltdown();
        super.tickServer();
    }

    /** Passes flux to the first rod within range in each horizontal direction. */
    protected void spreadFlux(double flux) {
        for (Direction side : Direction.Plane.HORIZONTAL) {
            for (int i = 1; i <= FLUX_RANGE; i++) {
                if (level.getBlockEntity(worldPosition.relative(side, i)) instanceof RBMKRodBlockEntity other) {
                    other.receiveFlux(flux / 4D);
                    break;
                }
            }
        }
    }

    /** A rod melts at a lower heat than an empty column. */
    public double maxHeat() {
        return hasRod ? 1200D : super.maxHeat();
    }

    protected void onMelt(int meltSize) {
        super.onMelt(meltSize);
        hasRod = false;
    }

    public ColumnSnapshot getConsoleData(ColumnSnapshot recyclable) {
        ColumnSnapshot snapshot = super.getConsoleData(recyclable instanceof ColumnSnapshot.Fuel ? recyclable : new ColumnSnapshot.Fuel(columnType()));
        if (snapshot instanceof ColumnSnapshot.Fuel fuel) fuel.enrichment = hasRod ? RBMKRodItem.getEnrichment(getItem(0)) : 0D;
        return snapshot;
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putBoolean("hasRod", hasRod);
        output.putDouble("fluxOut", fluxOut);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        hasRod = input.getBooleanOr("hasRod", false);
        fluxOut = input.getDoubleOr("fluxOut", 0D);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | (1L << 5) | (1L << 6);
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        switch (unit) {
            case 5 -> buf.writeDouble(fluxOut);
            case 6 -> buf.writeBoolean(hasRod);
            default -> super.writeSyncUnit(unit, buf);
        }
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        switch (unit) {
            case 5 -> fluxOut = buf.readDouble();
            case 6 -> hasRod = buf.readBoolean();
            default -> super.readSyncUnit(unit, buf);
        }
    }

    public int cursed$glowProfile() {
        return 0;
    }
}

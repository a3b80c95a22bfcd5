// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.rbmk.RBMKControlAutoBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.rbmk;

import com.cytavo.blockentity.machine.rbmk.CursedRBMKAutoControl;
import com.hbm.blockentity.machine.ControlCurve;
import com.hbm.blocks.ModBlockEntities;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * An automatic control rod: while powered by redstone, its target extraction follows the column's
 * heat between the heat bounds, along its curve, scaled into the level bounds (percent).
 * Sync units: 8..11 the bounds, 12 the curve.
 */
public class RBMKControlAutoBlockEntity extends RBMKControlBlockEntity implements MenuProvider, CursedRBMKAutoControl {
    public ControlCurve function = ControlCurve.LINEAR;
    public double levelLower;
    public double levelUpper = 100D;
    public double heatLower = 20D;
    public double heatUpper = 1000D;
    public boolean powerAvailable;

    public RBMKControlAutoBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RBMK_CONTROL_AUTO.get(), pos, state);
    }

    public RBMKColumnType columnType() {
        return RBMKColumnType.CONTROL_AUTO;
    }

    public boolean isPowered() {
        return level != null && level.hasNeighborSignal(worldPosition);
    }

    public void tickServer() {
        powerAvailable = isPowered();
        if (powerAvailable && heatUpper > heatLower) {
            double position = (heat - heatLower) / (heatUpper - heatLower);
            double level = levelLower + (levelUpper - levelLower) * function.apply(position);
            hbm$syncSet$RBMKControlBlockEntity$target(Math.clamp(level / 100D, 0D, 1D));
        }
        super.tickServer();
    }

    public void setFunction(ControlCurve function) {
        hbm$syncSet$RBMKControlAutoBlockEntity$function(function);
        markChanged();
    }

    public void setCurve(double levelLower, double levelUpper, double heatLower, double heatUpper) {
        hbm$syncSet$RBMKControlAutoBlockEntity$levelLower(levelLower);
        hbm$syncSet$RBMKControlAutoBlockEntity$levelUpper(levelUpper);
        hbm$syncSet$RBMKControlAutoBlockEntity$heatLower(heatLower);
        hbm$syncSet$RBMKControlAutoBlockEntity$heatUpper(heatUpper);
        markChanged();
    }

    /** Applies settings copied from another column (a settings tool). */
    public void pasteSettings(CompoundTag settings, int version, Level level, Player player, BlockPos pos) {
        int index = settings.getIntOr("function", function.ordinal());
        if (index >= 0 && index < ControlCurve.VALUES.length) setFunction(ControlCurve.VALUES[index]);
        setCurve(settings.getDoubleOr("levelLower", levelLower), settings.getDoubleOr("levelUpper", levelUpper),
                settings.getDoubleOr("heatLower", heatLower), settings.getDoubleOr("heatUpper", heatUpper));
    }

    public final void hbm$syncSet$RBMKControlAutoBlockEntity$levelLower(double next) {
        if (levelLower != next) {
            levelLower = next;
            syncUnitsChanged(3, 1L << 8);
        }
    }

    public final void hbm$syncSet$RBMKControlAutoBlockEntity$levelUpper(double next) {
        if (levelUpper != next) {
            levelUpper = next;
            syncUnitsChanged(3, 1L << 9);
        }
    }

    public final void hbm$syncSet$RBMKControlAutoBlockEntity$heatLower(double next) {
        if (heatLower != next) {
            heatLower = next;
            syncUnitsChanged(3, 1L << 10);
        }
    }

    public final void hbm$syncSet$RBMKControlAutoBlockEntity$heatUpper(double next) {
        if (heatUpper != next) {
            heatUpper = next;
            syncUnitsChanged(3, 1L << 11);
        }
    }

    public final void hbm$syncSet$RBMKControlAutoBlockEntity$function(ControlCurve next) {
        if (function != next) {
            function = next;
            syncUnitsChanged(3, 1L << 12);
        }
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("function", function.ordinal());
        output.putDouble("levelLower", levelLower);
        output.putDouble("levelUpper", levelUpper);
        output.putDouble("heatLower", heatLower);
        output.putDouble("heatUpper", heatUpper);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        int index = input.getIntOr("function", 0);
        function = index >= 0 && index < ControlCurve.VALUES.length ? ControlCurve.VALUES[index] : ControlCurve.LINEAR;
        levelLower = input.getDoubleOr("levelLower", 0D);
        levelUpper = input.getDoubleOr("levelUpper", 100D);
        heatLower = input.getDoubleOr("heatLower", 20D);
        heatUpper = input.getDoubleOr("heatUpper", 1000D);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | 0x1F00L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        switch (unit) {
            case 8 -> buf.writeDouble(levelLower);
            case 9 -> buf.writeDouble(levelUpper);
            case 10 -> buf.writeDouble(heatLower);
            case 11 -> buf.writeDouble(heatUpper);
            case 12 -> buf.writeByte(function.ordinal());
            default -> super.writeSyncUnit(unit, buf);
        }
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        switch (unit) {
            case 8 -> levelLower = buf.readDouble();
            case 9 -> levelUpper = buf.readDouble();
            case 10 -> heatLower = buf.readDouble();
            case 11 -> heatUpper = buf.readDouble();
            case 12 -> function = ControlCurve.VALUES[Math.clamp(buf.readByte(), 0, ControlCurve.VALUES.length - 1)];
            default -> super.readSyncUnit(unit, buf);
        }
    }

    public Component getDisplayName() {
        return Component.translatable("container.rbmkControlAuto");
    }

    /**
     * This stub opens no menu, since it returns null; the host mod's automatic control rod gives a
     * menu for setting its curve and bounds.
     */
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return null;
    }

    public boolean cursed$scrammed() {
        return false;
    }

    public void cursed$scrammed(boolean scrammed) {
    }
}

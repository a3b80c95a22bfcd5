// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.dfc.DfcStabilizerBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.dfc;

import com.cytavo.blockentity.machine.dfc.DfcStabilizer;
import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.blocks.ModBlockEntities;
import com.hbm.items.machine.LensItem;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** DFC stabilizer: holds a lens, draws power and, while powered, spends {@code watts} per mille of it per tick on the field. */
public class DfcStabilizerBlockEntity extends DfcComponentBlockEntity implements EnergyHandler, MenuProvider, DfcStabilizer {
    public static final long MAX_POWER = 2_500_000_000L;

    public long power;
    public int watts = 10;
    private boolean active;

    public DfcStabilizerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CORE_STABILIZER.get(), pos, state, 1);
    }

    /** Slot 0 holds the focusing lens. */
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot == 0 && stack.getItem() instanceof LensItem;
    }

    public void tickServer() {
        long use = (long) watts * 10_000L;
        boolean wasActive = active;
        long oldPower = power;
        active = power >= use && use > 0L;
        if (active) power -= use;
        if (wasActive != active || oldPower != power) {
            markChanged();
            syncUnitsChanged(1, 1L);
        }
        networkPackNT(25);
    }

    public long getPower() {
        return power;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public long getMaxPower() {
        return MAX_POWER;
    }

    public final void hbm$syncSet$DfcStabilizerBlockEntity$watts(int next) {
        if (watts != next) {
            watts = next;
            syncUnitsChanged(3, 1L << 1);
        }
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putLong("power", power);
        output.putInt("watts", watts);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        power = input.getLongOr("power", 0L);
        watts = input.getIntOr("watts", 10);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | 0b11L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        switch (unit) {
            case 0 -> {
                buf.writeLong(power);
                buf.writeBoolean(active);
            }
            case 1 -> buf.writeInt(watts);
            default -> super.writeSyncUnit(unit, buf);
        }
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        switch (unit) {
            case 0 -> {
                power = buf.readLong();
                active = buf.readBoolean();
            }
            case 1 -> watts = buf.readInt();
            default -> super.readSyncUnit(unit, buf);
        }
    }

    protected Component getDefaultName() {
        return Component.translatable("container.dfcStabilizer");
    }

    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        // Returns no menu in this stub, so using the block opens no screen; the host mod's
        // stabilizer opens a container screen with its lens slot and power setting.
        return null;
    }

    public boolean dfc$active() {
        return active;
    }

    public int dfc$lensIndex() {
        return 0;
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.rbmk.RBMKConsoleBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.rbmk;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blocks.ModBlockEntities;
import com.hbm.inventory.container.RBMKConsoleMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The RBMK console: watches the 15×15 columns around its target (the reactor's centre column)
 * and keeps a snapshot of each, index x + z * 15. Sync unit 0 carries the snapshots.
 */
public class RBMKConsoleBlockEntity extends MachineBlockEntity implements MenuProvider {
    public static final int SIZE = 15;

    public final ColumnSnapshot[] columns = new ColumnSnapshot[SIZE * SIZE];
    private int targetX;
    private int targetY;
    private int targetZ;

    public RBMKConsoleBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RBMK_CONSOLE.get(), pos, state, 0);
        targetX = pos.getX();
        targetY = pos.getY();
        targetZ = pos.getZ();
    }

    public int targetX() {
        return targetX;
    }

    public int targetY() {
        return targetY;
    }

    public int targetZ() {
        return targetZ;
    }

    public void tickServer() {
        int half = SIZE / 2;
        for (int dz = -half; dz <= half; dz++) {
            for (int dx = -half; dx <= half; dx++) {
                int index = (dx + half) + (dz + half) * SIZE;
                if (level.getBlockEntity(new BlockPos(targetX + dx, targetY, targetZ + dz)) instanceof RBMKBaseBlockEntity column)
                    columns[index] = column.getConsoleData(columns[index]);
                else columns[index] = null;
            }
        }
        syncUnitsChanged(1, 1L);
        networkPackNT(15);
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("targetX", targetX);
        output.putInt("targetY", targetY);
        output.putInt("targetZ", targetZ);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        targetX = input.getIntOr("targetX", worldPosition.getX());
        targetY = input.getIntOr("targetY", worldPosition.getY());
        targetZ = input.getIntOr("targetZ", worldPosition.getZ());
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | 1L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        if (unit != 0) {
            super.writeSyncUnit(unit, buf);
            return;
        }
        for (ColumnSnapshot column : columns) {
            buf.writeByte(column == null ? -1 : column.type().ordinal());
            if (column != null) column.serialize(buf);
        }
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        if (unit != 0) {
            super.readSyncUnit(unit, buf);
            return;
        }
        for (int i = 0; i < columns.length; i++) {
            int type = buf.readByte();
            if (type < 0) {
                columns[i] = null;
                continue;
            }
            RBMKColumnType kind = RBMKColumnType.values()[type];
            ColumnSnapshot column = switch (kind) {
                case FUEL, FUEL_SIM -> new ColumnSnapshot.Fuel(kind);
                case CONTROL, CONTROL_AUTO -> new ColumnSnapshot.Control(kind);
                default -> new ColumnSnapshot(kind);
            };
            column.deserialize(buf);
            columns[i] = column;
        }
    }

    public Component getDisplayName() {
        return Component.translatable("container.rbmkConsole");
    }

    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new RBMKConsoleMenu(id, this);
    }
}

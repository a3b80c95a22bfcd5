// Stand-in for the host mod (com.hbm): com.hbm.blockentity.door.DoorBlockEntity, written from the addon's callers.
package com.hbm.blockentity.door;

import com.cytavo.control.endpoint.BlockEntityControllable;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blocks.generic.GenericDoorBlock;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A door: phase 0 closed, 1 open, 2 closing, 3 opening; a move takes the door type's ticks. The
 * block's OPEN state follows. A door with a passcode (non-zero) opens only for that code.
 * Sync unit 0 is the phase and the ticks moved.
 */
public class DoorBlockEntity extends MachineBlockEntity implements BlockEntityControllable {
    public byte phase;
    public int motionTicks;
    private int passcode;
    private int skinIndex;

    public DoorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 0);
    }

    public @Nullable DoorType getDoorType() {
        return getBlockState().getBlock() instanceof GenericDoorBlock door ? door.getDoorType() : null;
    }

    public Direction getFacing() {
        BlockState state = getBlockState();
        return state.hasProperty(GenericDoorBlock.FACING) ? state.getValue(GenericDoorBlock.FACING) : Direction.NORTH;
    }

    public int getSkinIndex() {
        return skinIndex;
    }

    private int duration() {
        DoorType type = getDoorType();
        return type == null ? 20 : type.ticks;
    }

    public void tickServer() {
        if (phase == 2 || phase == 3) {
            motionTicks++;
            if (motionTicks >= duration()) {
                if (phase == 3) logicOpen();
                else logicClose();
            }
            syncUnitsChanged(1, 1L);
        }
        networkPackNT(100);
    }

    /** The door has finished opening. */
    public void logicOpen() {
        phase = 1;
        motionTicks = 0;
        setOpen(true);
        markChanged();
    }

    /** The door has finished closing. */
    public void logicClose() {
        phase = 0;
        motionTicks = 0;
        setOpen(false);
        markChanged();
    }

    private void setOpen(boolean open) {
        BlockState state = getBlockState();
        if (level != null && state.hasProperty(GenericDoorBlock.OPEN) && state.getValue(GenericDoorBlock.OPEN) != open)
            level.setBlock(worldPosition, state.setValue(GenericDoorBlock.OPEN, open), Block.UPDATE_ALL);
    }

    /** Starts opening or closing when the code fits; true when the door started moving. */
    public boolean requestToggle(int passcode) {
        if (this.passcode != 0 && this.passcode != passcode) return false;
        if (phase == 0) phase = 3;
        else if (phase == 1) phase = 2;
        else return false;
        motionTicks = 0;
        markChanged();
        syncUnitsChanged(3, 1L);
        return true;
    }

    /** A player's use: doors with a passcode don't open by hand. */
    public boolean requestToggle(@Nullable Player player) {
        return requestToggle(0);
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("phase", phase);
        output.putInt("motionTicks", motionTicks);
        output.putInt("passcode", passcode);
        output.putInt("skin", skinIndex);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        phase = (byte) input.getIntOr("phase", 0);
        motionTicks = input.getIntOr("motionTicks", 0);
        passcode = input.getIntOr("passcode", 0);
        skinIndex = input.getIntOr("skin", 0);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | 1L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            buf.writeByte(phase);
            buf.writeInt(motionTicks);
            buf.writeInt(skinIndex);
        } else super.writeSyncUnit(unit, buf);
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            phase = buf.readByte();
            motionTicks = buf.readInt();
            skinIndex = buf.readInt();
        } else super.readSyncUnit(unit, buf);
    }

    public BlockPos getControlPos() {
        return worldPosition;
    }

    public Level getControlWorld() {
        return level;
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.dfc.DfcInjectorBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.dfc;

import com.hbm.api.fluidmk2.FluidTankHandler;
import com.hbm.blocks.ModBlockEntities;
import com.hbm.blocks.machine.CoreComponentBlock;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.tank.FluidTankNTM;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** DFC injector: two fuel tanks, pumped along its facing into the first core in range (up to 15 blocks). */
public class DfcInjectorBlockEntity extends DfcComponentBlockEntity implements MenuProvider, FluidTankHandler {
    public static final int RANGE = 15;
    public static final int RATE = 1000;

    public final FluidTankNTM[] tanks = {new FluidTankNTM(NTMFluids.DEUTERIUM, 128_000), new FluidTankNTM(NTMFluids.TRITIUM, 128_000)};
    public int beam;

    public DfcInjectorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CORE_INJECTOR.get(), pos, state, 4);
        for (FluidTankNTM tank : tanks) tank.bindOwner(this);
    }

    public void tickServer() {
        boolean changed = false;
        for (int i = 0; i < tanks.length; i++) changed |= tanks[i].loadTank(i * 2, i * 2 + 1, inventory);
        Direction facing = getBlockState().getValue(CoreComponentBlock.FACING);
        int oldBeam = beam;
        beam = 0;
        for (int i = 1; i <= RANGE; i++) {
            BlockPos at = worldPosition.relative(facing, i);
            BlockEntity hit = level.getBlockEntity(at);
            if (hit instanceof DfcChamberBlockEntity core) {
                for (int t = 0; t < tanks.length; t++) {
                    FluidTankNTM from = tanks[t];
                    FluidTankNTM to = core.tanks[t];
                    if (from.getFill() <= 0) continue;
                    if (to.getFill() <= 0) to.setTankType(from.getTankType());
                    int moved = to.fill(from.getFluid(), Math.min(RATE, from.getFill()), true);
                    if (moved > 0) {
                        from.drain(moved, true);
                        changed = true;
                    }
                }
                beam = i;
                break;
            }
            if (!level.getBlockState(at).isAir()) break;
        }
        if (changed || oldBeam != beam) {
            markChanged();
            syncUnitsChanged(1, 0b11L);
        }
        networkPackNT(250);
    }

    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot == 0 || slot == 2;
    }

    /** Fuel comes in through pipes on any face. */
    public FluidTankNTM[] getReceivingTanks() {
        return tanks;
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        for (int i = 0; i < tanks.length; i++) tanks[i].serialize(output.child("tank" + i));
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        for (int i = 0; i < tanks.length; i++) {
            FluidTankNTM tank = tanks[i];
            input.child("tank" + i).ifPresent(tank::deserialize);
        }
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | 0b11L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        switch (unit) {
            case 0 -> buf.writeInt(beam);
            case 1 -> {
                for (FluidTankNTM tank : tanks) tank.packetSerialize(buf);
            }
            default -> super.writeSyncUnit(unit, buf);
        }
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        switch (unit) {
            case 0 -> beam = buf.readInt();
            case 1 -> {
                for (FluidTankNTM tank : tanks) tank.packetDeserialize(buf);
            }
            default -> super.readSyncUnit(unit, buf);
        }
    }

    protected Component getDefaultName() {
        return Component.translatable("container.dfcInjector");
    }

    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        // Returns no menu in this stub, so using the block opens no screen; the host mod's
        // injector opens a container screen for its tanks and fluid slots.
        return null;
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.dfc.DfcReceiverBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.dfc;

import com.cytavo.blockentity.machine.dfc.DfcAbsorber;
import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.api.fluidmk2.FluidTankHandler;
import com.hbm.blocks.ModBlockEntities;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * DFC receiver (absorber): turns beam energy into stored power, cooled by its tank; the stored
 * power is offered to machines as an energy provider.
 */
public class DfcReceiverBlockEntity extends DfcComponentBlockEntity implements EnergyHandler, MenuProvider, DfcAbsorber, FluidTankHandler {
    public static final long MAX_POWER = Long.MAX_VALUE / 4L;

    public long power;
    public long joules;
    public final FluidTankNTM tank = new FluidTankNTM(NTMFluids.CRYOGEL, 64_000);
    private final FluidTankNTM[] receiving = {tank};
    private double dfcLevel = 1D;
    private long received;
    private long cableTransfer;

    // The constructor every construction runs through comes first: a constructor mixin naming
    // "<init>" applies to the first one.
    protected DfcReceiverBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 0);
        tank.bindOwner(this);
    }

    public DfcReceiverBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.CORE_RECEIVER.get(), pos, state);
    }

    public void tickServer() {
        long oldPower = power;
        long oldJoules = joules;
        if (joules > 0L) {
            int cooling = (int) Math.min(tank.getFill(), Math.max(1L, joules / 5_000_000L));
            tank.drain(cooling, true);
            power = Math.min(MAX_POWER, power + joules);
            received = joules;
            joules = 0L;
        } else {
            received = 0L;
        }
        if (oldPower != power || oldJoules != joules) {
            markChanged();
            syncUnitsChanged(1, 0b11L);
        }
        networkPackNT(25);
    }

    public void receiveLaserEnergy(Level level, BlockPos emitter, long delivered, Direction emitterSide) {
        joules += (long) (delivered * dfcLevel);
    }

    public long getPower() {
        return power;
    }

    public void setPower(long power) {
        cableTransfer += Math.max(0L, this.power - power);
        this.power = power;
    }

    public long getMaxPower() {
        return MAX_POWER;
    }

    public long getReceiveRate() {
        return 0L;
    }

    /** Coolant comes in through pipes on any face. */
    public FluidTankNTM[] getReceivingTanks() {
        return receiving;
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putLong("power", power);
        output.putLong("joules", joules);
        output.putDouble("level", dfcLevel);
        tank.serialize(output.child("tank"));
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        power = input.getLongOr("power", 0L);
        joules = input.getLongOr("joules", 0L);
        dfcLevel = input.getDoubleOr("level", 1D);
        input.child("tank").ifPresent(tank::deserialize);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | 0b11L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        switch (unit) {
            case 0 -> {
                buf.writeLong(power);
                buf.writeLong(joules);
                buf.writeDouble(dfcLevel);
            }
            case 1 -> tank.packetSerialize(buf);
            default -> super.writeSyncUnit(unit, buf);
        }
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        switch (unit) {
            case 0 -> {
                power = buf.readLong();
                joules = buf.readLong();
                dfcLevel = buf.readDouble();
            }
            case 1 -> tank.packetDeserialize(buf);
            default -> super.readSyncUnit(unit, buf);
        }
    }

    protected Component getDefaultName() {
        return Component.translatable("container.dfcReceiver");
    }

    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        // Returns no menu in this stub, so using the block opens no screen; the host mod's
        // receiver opens a container screen showing its coolant tank and power.
        return null;
    }

    // ----- DfcAbsorber (the addon's; plain bodies) -----

    public double dfc$level() {
        return dfcLevel;
    }

    public void dfc$level(double value) {
        if (dfcLevel != value) {
            dfcLevel = value;
            markChanged();
            syncUnitsChanged(1, 1L);
        }
    }

    public double dfc$renderMultiplier(long laserEnergy) {
        return laserEnergy <= 0L ? 0D : Math.min(1D, Math.log10(laserEnergy) / 12D);
    }

    /** The absorber fails: it is blown apart where it stands. */
    public void dfc$explode() {
        if (this.level == null || this.level.isClientSide()) return;
        this.level.removeBlock(worldPosition, false);
        this.level.explode(null, worldPosition.getX() + 0.5D, worldPosition.getY() + 0.5D, worldPosition.getZ() + 0.5D, 5F, Level.ExplosionInteraction.BLOCK);
    }

    public void dfc$receiveFromCore(long requested, long supplied) {
        joules += supplied;
    }

    public FluidTankNTM dfc$exhaust() {
        return tank;
    }

    public long dfc$received() {
        return received;
    }

    public long dfc$cableTransfer() {
        return cableTransfer;
    }

    public int dfc$stress() {
        return (int) Math.min(100L, tank.getMaxFill() == 0 ? 100L : 100L - 100L * tank.getFill() / tank.getMaxFill());
    }

    public int dfc$fanAngle() {
        return 0;
    }

    public double dfc$joulesPerSecond() {
        return received * 20D;
    }

    public void dfc$clientSample() {
    }
}

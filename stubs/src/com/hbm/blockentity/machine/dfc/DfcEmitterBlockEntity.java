// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.dfc.DfcEmitterBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.dfc;

import com.cytavo.blockentity.machine.dfc.DfcEmitter;
import com.cytavo.control.endpoint.BlockEntityControllable;
import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.api.fluidmk2.FluidTankHandler;
import com.hbm.blocks.ModBlockEntities;
import com.hbm.blocks.machine.CoreComponentBlock;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.tank.FluidTankNTM;

import io.netty.buffer.ByteBuf;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;

/**
 * DFC emitter: stores power, and while on fires a beam of {@code watts}% of it per tick along its
 * facing, cooled by its coolant tank. The beam's energy goes to the first DFC component it meets.
 */
public class DfcEmitterBlockEntity extends DfcComponentBlockEntity implements EnergyHandler, MenuProvider, BlockEntityControllable, DfcEmitter, FluidTankHandler {
    public static final long MAX_POWER = 1_000_000_000L;
    public static final int RANGE = 50;

    public long power;
    public long joules;
    public long prev;
    public int watts = 50;
    public int beam;
    public boolean isOn;
    public final FluidTankNTM tank = new FluidTankNTM(NTMFluids.CRYOGEL, 64_000);
    private final FluidTankNTM[] receiving = {tank};

    // The constructor every construction runs through comes first: a constructor mixin naming
    // "<init>" applies to the first one.
    protected DfcEmitterBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 0);
        tank.bindOwner(this);
    }

    public DfcEmitterBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.CORE_EMITTER.get(), pos, state);
    }

    public void tickServer() {
        long oldPrev = prev;
        int oldBeam = beam;
        long oldPower = power;
        long out = 0L;
        beam = 0;
        if (isOn && power > 0L) {
            out = power * watts / 100L;
            int cooling = (int) Math.min(tank.getFill(), Math.max(1L, out / 1_000_000L));
            if (tank.getFill() < cooling || cooling <= 0) out = 0L;
            else tank.drain(cooling, true);
        }
        if (out > 0L) {
            power -= out;
            beam = fire(out);
        }
        hbm$syncSet$DfcEmitterBlockEntity$prev(out);
        if (oldPrev != prev || oldBeam != beam || oldPower != power) {
            markChanged();
            syncUnitsChanged(1, 0b1111L);
        }
        networkPackNT(250);
    }

    /** Sends the energy along the facing to the first DFC component; returns the beam length. */
    private int fire(long energy) {
        Direction facing = getBlockState().getValue(CoreComponentBlock.FACING);
        for (int i = 1; i <= RANGE; i++) {
            BlockPos at = worldPosition.relative(facing, i);
            BlockEntity hit = level.getBlockEntity(at);
            if (hit instanceof DfcChamberBlockEntity core) {
                core.receiveLaserEnergy(level, worldPosition, energy, facing);
                return i;
            }
            if (hit instanceof DfcReceiverBlockEntity receiver) {
                receiver.receiveLaserEnergy(level, worldPosition, energy, facing);
                return i;
            }
            if (hit instanceof DfcEmitterBlockEntity emitter) {
                emitter.receiveLaserEnergy(level, worldPosition, energy, facing);
                return i;
            }
            if (!level.getBlockState(at).isAir()) return i;
        }
        return RANGE;
    }

    /** Energy arriving from another beam charges this emitter. */
    public void receiveLaserEnergy(Level level, BlockPos emitter, long delivered, Direction emitterSide) {
        joules += delivered;
        power = Math.min(MAX_POWER, power + delivered);
        markChanged();
    }

    public void appendReadout(Consumer<Component> lines) {
        lines.accept(Component.literal(power + " / " + MAX_POWER + " HE"));
        lines.accept(Component.literal(watts + "%"));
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

    public final void hbm$syncSet$DfcEmitterBlockEntity$prev(long next) {
        if (prev != next) {
            prev = next;
            syncUnitsChanged(3, 1L << 2);
        }
    }

    public final void hbm$syncSet$DfcEmitterBlockEntity$watts(int next) {
        if (watts != next) {
            watts = next;
            syncUnitsChanged(3, 1L << 1);
        }
    }

    public final void hbm$syncSet$DfcEmitterBlockEntity$isOn(boolean next) {
        if (isOn != next) {
            isOn = next;
            syncUnitsChanged(3, 1L << 1);
        }
    }

    /** Coolant comes in through pipes on any face. */
    public FluidTankNTM[] getReceivingTanks() {
        return receiving;
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putLong("power", power);
        output.putLong("joules", joules);
        output.putLong("prev", prev);
        output.putInt("watts", watts);
        output.putBoolean("isOn", isOn);
        tank.serialize(output.child("tank"));
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        power = input.getLongOr("power", 0L);
        joules = input.getLongOr("joules", 0L);
        prev = input.getLongOr("prev", 0L);
        watts = input.getIntOr("watts", 50);
        isOn = input.getBooleanOr("isOn", false);
        input.child("tank").ifPresent(tank::deserialize);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | 0b1111L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        switch (unit) {
            case 0 -> {
                buf.writeLong(power);
                buf.writeLong(joules);
            }
            case 1 -> {
                buf.writeInt(watts);
                buf.writeBoolean(isOn);
                buf.writeInt(beam);
            }
            case 2 -> buf.writeLong(prev);
            case 3 -> tank.packetSerialize(buf);
            default -> super.writeSyncUnit(unit, buf);
        }
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        switch (unit) {
            case 0 -> {
                power = buf.readLong();
                joules = buf.readLong();
            }
            case 1 -> {
                watts = buf.readInt();
                isOn = buf.readBoolean();
                beam = buf.readInt();
            }
            case 2 -> prev = buf.readLong();
            case 3 -> tank.packetDeserialize(buf);
            default -> super.readSyncUnit(unit, buf);
        }
    }

    protected Component getDefaultName() {
        return Component.translatable("container.dfcEmitter");
    }

    /**
     * This stub returns null, so no screen opens for the emitter. The host's emitter opens its own
     * container menu here, where the power percentage and the on switch are set.
     */
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return null;
    }

    // ----- injected by the addon (plain bodies) -----

    public BlockPos getControlPos() {
        return worldPosition;
    }

    public Level getControlWorld() {
        return level;
    }

    public boolean dfc$active() {
        return isOn && prev > 0L;
    }

    public BlockHitResult dfc$ray() {
        return null;
    }

    public void dfc$ray(BlockHitResult ray) {
    }

    public FluidTankNTM dfc$exhaust() {
        return tank;
    }

    public long dfc$accepted() {
        return 0L;
    }

    public long dfc$dissipated() {
        return 0L;
    }
}

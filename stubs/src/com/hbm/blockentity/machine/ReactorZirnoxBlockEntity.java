// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.ReactorZirnoxBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine;

import com.cytavo.blockentity.machine.CursedZirnox;
import com.hbm.api.fluidmk2.FluidTankHandler;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blocks.ModBlockEntities;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.tank.FluidTankNTM;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The ZIRNOX gas-cooled reactor. Slots 0..23 hold fuel, 24/25 load carbon dioxide, 26/27 load water.
 * Each tick the rods move one step toward their target, the fuel heats the core in proportion to
 * the rod withdrawal, the heat boils water into steam and the carbon dioxide (times the compression
 * setting) gives the pressure; an open valve vents carbon dioxide. Sync unit 0 is the reactor state.
 * The addon's Zirnox interface ({@link CursedZirnox}) is answered from this state.
 */
public class ReactorZirnoxBlockEntity extends MachineBlockEntity implements CursedZirnox, FluidTankHandler, MenuProvider {
    public final FluidTankNTM water = new FluidTankNTM(NTMFluids.WATER, 32_000);
    public final FluidTankNTM steam = new FluidTankNTM(NTMFluids.SUPERHOTSTEAM, 8_000);
    public final FluidTankNTM carbonDioxide = new FluidTankNTM(NTMFluids.CARBONDIOXIDE, 16_000);

    private final FluidTankNTM[] receiving = {water, carbonDioxide};
    private final FluidTankNTM[] sending = {steam};
    private int rods;
    private int rodsTarget;
    private double heat = 20.0;
    private double pressure;
    private double lastPressure;
    private int compression;
    private boolean valveOpen;

    public ReactorZirnoxBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ZIRNOX.get(), pos, state, 28);
        water.bindOwner(this);
        steam.bindOwner(this);
        carbonDioxide.bindOwner(this);
    }

    public FluidTankNTM[] getReceivingTanks() {
        return receiving;
    }

    public FluidTankNTM[] getSendingTanks() {
        return sending;
    }

    public boolean canPlaceItem(int slot, ItemStack stack) {
        // This stub accepts any item in fuel slots 0..23, and the tick below counts every
        // non-empty one of them as fuel. The host's reactor takes only its ZIRNOX fuel rods in
        // those slots.
        if (slot < 24) return true;
        if (slot == 24) return carbonDioxide.containerContent(stack) > 0L;
        if (slot == 26) return water.containerContent(stack) > 0L;
        return false;
    }

    public void tickServer() {
        carbonDioxide.loadTank(24, 25, inventory);
        water.loadTank(26, 27, inventory);
        if (rods < rodsTarget) rods++;
        else if (rods > rodsTarget) rods--;

        int fuel = 0;
        for (int slot = 0; slot < 24; slot++) if (!inventory.get(slot).isEmpty()) fuel++;
        heat += fuel * rods / 100.0 * 0.5;
        if (heat > 100.0) {
            int boiled = Math.min(water.getFill(), Math.min(steam.getMaxFill() - steam.getFill(), (int) ((heat - 100.0) / 10.0)));
            water.setFill(water.getFill() - boiled);
            steam.setFill(steam.getFill() + boiled);
            heat -= boiled * 0.5;
        }
        heat = Math.max(20.0, heat - (heat - 20.0) * 0.001);
        if (valveOpen) carbonDioxide.setFill(Math.max(0, carbonDioxide.getFill() - 50));
        lastPressure = pressure;
        pressure = carbonDioxide.getFill() / 1000.0 * (1 + compression) * (heat / 293.0);
        markChanged();
        syncUnitsChanged(1, 1L);
        networkPackNT(150);
    }

    /** The host's own reactor screen is not stood in for; the addon's mixin supplies its menu. */
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return null;
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        water.serialize(output.child("water"));
        steam.serialize(output.child("steam"));
        carbonDioxide.serialize(output.child("carbonDioxide"));
        output.putInt("rods", rods);
        output.putInt("rodsTarget", rodsTarget);
        output.putDouble("heat", heat);
        output.putInt("compression", compression);
        output.putBoolean("valveOpen", valveOpen);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("water").ifPresent(water::deserialize);
        input.child("steam").ifPresent(steam::deserialize);
        input.child("carbonDioxide").ifPresent(carbonDioxide::deserialize);
        rods = input.getIntOr("rods", 0);
        rodsTarget = input.getIntOr("rodsTarget", 0);
        heat = input.getDoubleOr("heat", 20.0);
        compression = input.getIntOr("compression", 0);
        valveOpen = input.getBooleanOr("valveOpen", false);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | 1L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            water.packetSerialize(buf);
            steam.packetSerialize(buf);
            carbonDioxide.packetSerialize(buf);
            buf.writeInt(rods);
            buf.writeInt(rodsTarget);
            buf.writeDouble(heat);
            buf.writeDouble(pressure);
            buf.writeInt(compression);
            buf.writeBoolean(valveOpen);
        } else super.writeSyncUnit(unit, buf);
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            water.packetDeserialize(buf);
            steam.packetDeserialize(buf);
            carbonDioxide.packetDeserialize(buf);
            rods = buf.readInt();
            rodsTarget = buf.readInt();
            heat = buf.readDouble();
            pressure = buf.readDouble();
            compression = buf.readInt();
            valveOpen = buf.readBoolean();
        } else super.readSyncUnit(unit, buf);
    }

    // ----- CursedZirnox -----

    public int cursed$rods() {
        return rods;
    }

    public int cursed$rodsTarget() {
        return rodsTarget;
    }

    public boolean cursed$rodsTarget(int target) {
        if (target < 0 || target > 100) return false;
        rodsTarget = target;
        markChanged();
        return true;
    }

    public double cursed$hullTemperature() {
        return heat;
    }

    public double cursed$pressure() {
        return pressure;
    }

    public double cursed$lastPressure() {
        return lastPressure;
    }

    public int cursed$compression() {
        return compression;
    }

    public boolean cursed$compression(int level) {
        if (level < 0 || level > 2) return false;
        compression = level;
        markChanged();
        return true;
    }

    public boolean cursed$valveOpen() {
        return valveOpen;
    }

    public boolean cursed$valveOpen(boolean open) {
        valveOpen = open;
        markChanged();
        return true;
    }

    public double cursed$averageFuelHeat() {
        return heat;
    }

    public int cursed$valveLevel() {
        return valveOpen ? 1 : 0;
    }

    public int cursed$dialX() {
        return (int) Math.min(MAX_PRESSURE, pressure);
    }

    public int cursed$dialY() {
        return (int) Math.min(MELTING_POINT, heat);
    }
}

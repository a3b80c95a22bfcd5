// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.dfc;

import com.cytavo.blockentity.machine.dfc.CorePulserBlockEntity;
import com.cytavo.blockentity.machine.dfc.DfcCore;
import com.cytavo.blockentity.machine.dfc.DfcCoreAudio;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blocks.ModBlockEntities;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.inventory.fluid.trait.FluidTraitSimple;
import com.hbm.packet.SyncUnitSchema;
import com.hbm.sound.SoundHandle;

import io.netty.buffer.ByteBuf;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The DFC core chamber: two fuel tanks and three slots (catalyst, core, catalyst). Beam energy
 * arriving here is amplified by burning fuel; the burn heats the core, and the field (kept by
 * stabilizers) holds it. Sync units: 0 tanks, 1 field, 2 heat, 3 colour.
 */
public class DfcChamberBlockEntity extends MachineBlockEntity implements MenuProvider, SyncUnitSchema, DfcCore, DfcCoreAudio {
    public final FluidTankNTM[] tanks = {new FluidTankNTM(NTMFluids.DEUTERIUM, 128_000), new FluidTankNTM(NTMFluids.TRITIUM, 128_000)};
    public int color;
    public int heat;
    public int field;
    private long incoming;

    public DfcChamberBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CORE_CORE.get(), pos, state, 3);
        for (FluidTankNTM tank : tanks) tank.bindOwner(this);
    }

    public void tickServer() {
        int oldHeat = heat;
        int oldField = field;
        int oldColor = color;
        boolean catalysts = !inventory.get(0).isEmpty() && !inventory.get(2).isEmpty();
        color = catalysts ? 0xFFFFFF : 0;
        if (incoming > 0L && !inventory.get(1).isEmpty() && catalysts) heat = (int) Math.min(100L, heat + incoming / 1_000_000_000L + 1L);
        else heat = Math.max(0, heat - 1);
        field = Math.max(0, field - 1);
        incoming = 0L;
        if (oldHeat != heat || oldField != field || oldColor != color) {
            markChanged();
            syncUnitsChanged(1, (oldHeat != heat ? 4L : 0L) | (oldField != field ? 2L : 0L) | (oldColor != color ? 8L : 0L));
        }
        networkPackNT(250);
    }

    /** How strongly a fluid burns as DFC fuel: antimatter 2, fluids with flammable traits 1, others 0.25. */
    public static float fuelCoefficient(Fluid fluid) {
        if (NTMFluidProperties.hasTrait(fluid, FluidTraitSimple.FT_Amat.class)) return 2F;
        if (fluid == NTMFluids.DEUTERIUM || fluid == NTMFluids.TRITIUM) return 1F;
        return NTMFluidProperties.isOwn(fluid) ? 0.25F : 0F;
    }

    /** Amplifies a beam's charge by burning fuel from both tanks; returns the energy passed on. */
    public long amplify(long charge) {
        if (charge <= 0L || !inventory.get(1).isEmpty() && (inventory.get(0).isEmpty() || inventory.get(2).isEmpty())) return charge;
        int burn = (int) Math.min(Math.min(tanks[0].getFill(), tanks[1].getFill()), Math.max(1L, charge / 10_000_000L));
        if (burn <= 0) return charge;
        float gain = fuelCoefficient(tanks[0].getTankType()) * fuelCoefficient(tanks[1].getTankType());
        tanks[0].drain(burn, true);
        tanks[1].drain(burn, true);
        syncUnitsChanged(1, 1L);
        return charge + (long) (charge * gain * burn / 1000D);
    }

    public void receiveLaserEnergy(Level level, BlockPos emitter, long delivered, Direction emitterSide) {
        incoming += delivered;
    }

    public void appendReadout(Consumer<Component> lines) {
        lines.accept(Component.literal("Heat: " + heat + "%"));
        lines.accept(Component.literal("Field: " + field + "%"));
    }

    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot >= 0 && slot < 3;
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        for (int i = 0; i < tanks.length; i++) tanks[i].serialize(output.child("tank" + i));
        output.putInt("heat", heat);
        output.putInt("field", field);
        output.putInt("color", color);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        for (int i = 0; i < tanks.length; i++) {
            FluidTankNTM tank = tanks[i];
            input.child("tank" + i).ifPresent(tank::deserialize);
        }
        heat = input.getIntOr("heat", 0);
        field = input.getIntOr("field", 0);
        color = input.getIntOr("color", 0);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | 0b1111L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        switch (unit) {
            case 0 -> {
                for (FluidTankNTM tank : tanks) tank.packetSerialize(buf);
            }
            case 1 -> buf.writeInt(field);
            case 2 -> buf.writeInt(heat);
            case 3 -> buf.writeInt(color);
            default -> super.writeSyncUnit(unit, buf);
        }
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        switch (unit) {
            case 0 -> {
                for (FluidTankNTM tank : tanks) tank.packetDeserialize(buf);
            }
            case 1 -> field = buf.readInt();
            case 2 -> heat = buf.readInt();
            case 3 -> color = buf.readInt();
            default -> super.readSyncUnit(unit, buf);
        }
    }

    protected Component getDefaultName() {
        return Component.translatable("container.dfcCore");
    }

    /**
     * This stub returns null, so no screen opens for the core. The host's core opens its own
     * container menu here.
     */
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return null;
    }

    // ----- DfcCore / DfcCoreAudio: supplied by the addon's mixin; plain bodies -----


    public BlockPos dfc$jammer() {
        return null;
    }

    public boolean dfc$hasCatalysts() {
        return false;
    }

    public double dfc$temperature() {
        return 0;
    }

    public void dfc$temperature(double temperature) {
    }

    public double dfc$stabilization() {
        return 0;
    }

    public void dfc$stabilize(double strength, double limit) {
    }

    public double dfc$containedEnergy() {
        return 0;
    }

    public double dfc$expellingEnergy() {
        return 0;
    }

    public double dfc$expelledPerTick() {
        return 0;
    }

    public int dfc$absorberCount() {
        return 0;
    }

    public double dfc$potentialGain() {
        return 0;
    }

    public double dfc$gainedEnergy() {
        return 0;
    }

    public double dfc$collapsing() {
        return 0;
    }

    public int dfc$lastStabilizers() {
        return 0;
    }

    public int dfc$meltingPoint() {
        return 0;
    }

    public int dfc$catalystColor() {
        return 0;
    }

    public int dfc$coreType() {
        return 0;
    }

    public long dfc$renderRandom(long salt, int upper) {
        return 0;
    }

    public double dfc$incomingSPK() {
        return 0;
    }

    public void dfc$incomingSPK(long packed) {
    }

    public void dfc$absorber(DfcReceiverBlockEntity absorber) {
    }

    public void dfc$pulser(CorePulserBlockEntity pulser) {
    }

    public void dfc$component(long packed) {
    }

    public LongOpenHashSet dfc$components() {
        return null;
    }

    public long[] dfc$renderComponents() {
        return null;
    }

    public boolean dfc$detonation() {
        return false;
    }

    public void dfc$detonation(boolean detonation) {
    }

    public int dfc$detonationTicks() {
        return 0;
    }

    public int dfc$pulserCount() {
        return 0;
    }

    public boolean dfc$finalPhase() {
        return false;
    }

    public boolean dfc$wasBoosted() {
        return false;
    }

    public void dfc$recover() {
    }

    public float dfc$ringAngle() {
        return 0;
    }

    public float dfc$ringSpinSpeed() {
        return 0;
    }

    public float dfc$angle() {
        return 0;
    }

    public float dfc$ringAlpha() {
        return 0;
    }

    public double dfc$dialMaximum() {
        return 0;
    }

    public SoundHandle dfc$hazardSound(int kind) {
        return null;
    }

    public void dfc$hazardSound(int kind,SoundHandle sound) {
    }

    public SoundHandle dfc$sound() {
        return null;
    }

    public void dfc$sound(SoundHandle sound) {
    }

    public int dfc$soundKind() {
        return 0;
    }

    public void dfc$soundKind(int kind) {
    }
}

/*
 * Runs a boiler that turns a heatable input fluid into its heated product in whole batches. The
 * batch sizes, heat cost and tank sizes come from an HPBoilerPlan. Each server tick it moves fluid
 * between the containers in slots 0 to 3, applies any fluid identifier in slot 4 through
 * configure, and gains heat from sky exposure and from the heat source below. It then converts as
 * many batches as the input, free output space and heat allow, and pushes the output tank through
 * the flush outputs. Heat and the running flag change only through setters that flag sync bit 1L,
 * and the client uses running to drive an audio loop. Saving stores heat, compression and both
 * tanks, and loading rejects data whose tanks disagree with the recomputed plan.
 */
package com.cytavo.blockentity.machine;

import com.hbm.api.fluidmk2.FluidFlushOutputs;
import com.hbm.api.fluidmk2.FluidTankHandler;
import com.hbm.api.fluidmk2.FlushFaces;
import com.hbm.api.fluidmk2.FlushLanes;
import com.hbm.api.tile.HeatHandler;
import com.hbm.blockentity.AudioLoop;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.blocks.multiblock.MultiblockSurface;
import com.hbm.capability.ContractLink;
import com.hbm.capability.NtmContracts;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.tank.FluidTankAccess;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.items.ModDataComponents;
import com.hbm.items.machine.FluidIdentifierData;
import com.hbm.items.machine.FluidIdentifierItem;
import com.hbm.packet.SyncBindings;
import com.hbm.packet.SyncUnitSchema;
import com.hbm.platform.Platform;
import com.hbm.saveddata.TomSaveData;
import com.hbm.sound.ModSounds;
import com.hbm.sound.SoundHandle;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.capability.NativeFluidPortEndpoint;
import com.cytavo.capability.OwnedFluidHost;
import com.cytavo.capability.OwnedFluidPort;
import com.cytavo.client.sound.HPBoilerAudio;
import com.cytavo.inventory.container.HPBoilerMenu;

import io.netty.buffer.ByteBuf;

import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public final class HPBoilerBlockEntity extends MachineBlockEntity implements FluidTankHandler, FluidTankAccess, OwnedFluidHost, NativeFluidPortEndpoint, MenuProvider, SyncUnitSchema, AudioLoop {
    /**
     * Cap for both heat sources: pullHeat never moves heat past it, and the sky gain closes only a
     * fraction of the remaining gap each tick.
     */
    public static final int MAX_HEAT = 128_000_000;
    /**
     * All five slots are reachable from every face.
     */
    private static final int[] SLOTS = IntStream.range(0, 5).toArray();

    public final FluidTankNTM input;
    public final FluidTankNTM output;

    /**
     * Single-element views used by the fluid network: only the input tank receives and only the
     * output tank sends.
     */
    private final FluidTankNTM[] receiving;
    private final FluidTankNTM[] sending;
    private final FluidFlushOutputs flush = new FluidFlushOutputs();
    /**
     * Index 0 is the input and index 1 is the output; tank(index) and the port's index lists rely
     * on this order.
     */
    private final FluidTankNTM[] tanks;
    private final OwnedFluidPort port;

    /**
     * Cached copy of the active plan, written only by setPlan on the server and by readSyncUnit on
     * the client.
     */
    private int compression;
    private int inputAmount;
    private int outputAmount;
    private int heatRequired;
    /**
     * Public for reading, but every change should go through the heat sync setter so the change is
     * sent to clients.
     */
    public int heat;
    public boolean running;
    /**
     * Client-only countdown that keeps the audio loop alive for a short while after running turns
     * false.
     */
    private int audioTime;
    /**
     * Link to the heat-source contract at the block below; it is saved under "heatBelow" and
     * released in setRemoved.
     */
    private final ContractLink<HeatHandler> heatBelow = new ContractLink<>(NtmContracts.HEAT_SOURCE);
    private SoundHandle hbm$audio;

    static {
        SyncBindings.field(HPBoilerBlockEntity.class, "input", 3, 2);
        SyncBindings.field(HPBoilerBlockEntity.class, "output", 3, 2);
    }

    /**
     * Starts on the water plan at compression 4 and sizes both tanks to that plan's reserve
     * capacities. The tanks must exist before the port and the receiving and sending arrays are
     * built from them.
     */
    public HPBoilerBlockEntity(BlockPos position, BlockState state) {
        super(CursedBlockEntities.HP_BOILER.get(), position, state, 5);
        var plan = HPBoilerPlan.resolve(NTMFluids.WATER, 4);
        setPlan(plan);
        input = new FluidTankNTM(NTMFluids.WATER, plan.inputCapacity());
        output = new FluidTankNTM(plan.output(), plan.outputCapacity());
        tanks = new FluidTankNTM[] {input, output};
        // The port is given input index 0 and output index 1 in separate lists, and it calls
        // fluidsChanged when the tanks change through it.
        port = OwnedFluidPort.owned(this, tanks, new int[] {0}, new int[] {1}, this::fluidsChanged);
        receiving = new FluidTankNTM[] {input};
        sending = new FluidTankNTM[] {output};
        input.bindOwner(this);
        output.bindOwner(this);
    }

    private void setPlan(HPBoilerPlan plan) {
        compression = plan.compression();
        inputAmount = plan.inputAmount();
        outputAmount = plan.outputAmount();
        heatRequired = plan.heatRequired();
    }

    /**
     * Marks the block dirty and flags sync bit 2L, which syncUnitMask and writeSyncUnit tie to
     * unit 1, the tank contents.
     */
    private void fluidsChanged() { markChanged(); syncUnitsChanged(-1, 2L); }
    public int compression() { return compression; }
    public int heatRequired() { return heatRequired; }
    public int inputAmount() { return inputAmount; }
    public int outputAmount() { return outputAmount; }
    /**
     * Resolves and applies a new plan. It returns false and changes nothing if the plan cannot be
     * resolved, if the input holds a different kind of fluid, if the output holds something other
     * than the new product, or if either fill exceeds the new capacity. It returns true without
     * writing when nothing differs, which matters because tickServer calls this every tick while
     * an identifier sits in slot 4.
     */
    public boolean configure(Fluid selected, int compression, boolean identifier) {
        var next = HPBoilerPlan.resolve(selected, compression);
        if (next == null) return false;
        var kind = NTMFluidProperties.kindOf(selected);
        // With an identifier, even a fluid of the same kind is refused while the tank holds a
        // different exact fluid.
        if (input.getFill() > 0 && (input.getTankType() != kind || identifier && input.getFluid() != selected)) return false;
        if (output.getFill() > 0 && output.getFluid() != next.output()) return false;
        // Refusing here keeps the smaller tanks from cutting off fluid that is already stored.
        if (input.getFill() > next.inputCapacity() || output.getFill() > next.outputCapacity()) return false;
        // The last clause also counts a switch from a kind-typed tank to a strict identifier-typed
        // tank for the same fluid as a change.
        var changed = next.compression() != this.compression || next.inputAmount() != inputAmount
                || next.outputAmount() != outputAmount || next.heatRequired() != heatRequired
                || next.output() != output.getTankType() || input.getTankType() != kind
                || identifier && (!input.isStrict() || input.getDeclaredFluid() != selected);
        if (!changed) return true;
        // The identifier path pins the input to the exact selected fluid; otherwise the tank
        // accepts the whole kind.
        if (identifier) input.setTankTypeByIdentifier(selected);
        else input.setTankType(kind);
        output.setTankType(next.output());
        input.changeTankSize(next.inputCapacity());
        output.changeTankSize(next.outputCapacity());
        setPlan(next);
        markChanged();
        // Bits 3L flag both sync units, because the plan fields (unit 0) and the tank types and
        // sizes (unit 1) both changed.
        syncUnitsChanged(-1, 3L);
        return true;
    }

    /**
     * The order of steps matters. Running is cleared first and set again only by convert. Heat is
     * gained before convert, so heat added this tick can be spent on this tick's batches. The heat
     * value saved in previous lets one markChanged cover all of the tick's heat changes.
     */
    public void tickServer() {
        var previous = heat;
        hbm$syncSet$HPBoilerBlockEntity$running(false);
        // The non-short-circuit | makes both the load and the unload run every tick, even when the
        // first one already moved something.
        if (input.loadTank(0, 1, inventory) | output.unloadTank(2, 3, inventory)) markChanged();
        var stack = getItem(4);
        if (stack.getItem() instanceof FluidIdentifierItem) {
            // Only the fluid comes from the identifier; the current compression is kept.
            configure(stack.getOrDefault(ModDataComponents.FLUID_IDENTIFIER.get(), FluidIdentifierData.EMPTY).primary(), compression(), true);
        }

        // This fires only when sky light is above 7 and the saved fire value is positive. Heat
        // then rises by 5e-6 of the gap to MAX_HEAT: from 0 it gains (int)(128,000,000 × 5e-6) =
        // 640. Once the gap is below 200,000 the gain truncates to 0, so heat from this source
        // levels off near 127,800,000.
        if (level.getBrightness(LightLayer.SKY, worldPosition) > 7 && TomSaveData.get((ServerLevel)level).fire > 1E-5F) {
            hbm$syncSet$HPBoilerBlockEntity$heat(heat + (int)((MAX_HEAT - heat) * 5E-6));
        }
        pullHeat();
        convert();
        if (heat != previous) markChanged();
        flush.provide((ServerLevel)level, this);
        networkPackNTTracking();
    }

    /**
     * If the source below holds more heat, this moves 10% of the difference (rounded up) and
     * drains the same amount from the source. For example, source 10,000 and heat 2,000 moves 800.
     * An equal value returns with no change. A missing or cooler source makes heat decay by 1/1000
     * per tick, at least 1, never below 0: for example, 5,000 loses 5.
     */
    private void pullHeat() {
        var below = worldPosition.below(); var handler = heatBelow.get(level, below);
        if (handler != null) {
            var available = handler.getHeatStored() - heat;
            if (available == 0) return;
            if (available > 0) {
                // The Math.min keeps a large difference from pushing heat over MAX_HEAT.
                var moved = Math.min((int)Math.ceil(available * .1), MAX_HEAT - heat);
                handler.drainHeat(moved); hbm$syncSet$HPBoilerBlockEntity$heat(heat + moved); return;
            }
        }
        hbm$syncSet$HPBoilerBlockEntity$heat(Math.max(heat - Math.max(heat / 1000, 1), 0));
    }

    /**
     * The number of batches is the smallest of three limits. For example, with input 1,000 and
     * inputAmount 100 the input allows 10; with 50 free output and outputAmount 10 the output
     * allows 5; with heat 300 and heatRequired 100 the heat allows 3. That gives 3 cycles, applied
     * to all three values at once. It returns the cycle count, and 0 leaves everything untouched.
     */
    public int convert() {
        var cycles = Math.min(input.getFill() / inputAmount, Math.min((output.getMaxFill() - output.getFill()) / outputAmount, heat / heatRequired));
        if (cycles == 0) return 0;
        input.setFill(input.getFill() - cycles * inputAmount); output.setFill(output.getFill() + cycles * outputAmount); hbm$syncSet$HPBoilerBlockEntity$heat(heat - cycles * heatRequired); hbm$syncSet$HPBoilerBlockEntity$running(true); markChanged();
        // On ticks that convert, there is a 1-in-400 chance to play a groan 2 blocks above the
        // core.
        if (level.getRandom().nextInt(400) == 0) level.playSound(null, worldPosition.getX() + .5, worldPosition.getY() + 2D, worldPosition.getZ() + .5, ModSounds.BOILER_GROAN.get(), SoundSource.BLOCKS, .5F, 1F);
        return cycles;
    }

    /**
     * While running, the countdown is held at 20. Afterwards it runs down, so the loop keeps
     * playing for up to 20 more ticks before it stops.
     */
    @Override public void tickClient() {
        if (running) audioTime = 20;
        var wasting = audioTime > 0; if (wasting) audioTime--;
        audioLoop(wasting, 1F);
    }

    @Override public SoundHandle createAudioLoop() { return new HPBoilerAudio(this); }
    @Override public OwnedFluidPort ownedFluidAccess(BlockPos position, @Nullable Direction side) { return port; }
    /**
     * The port is exposed only when storage is readable and the position belongs to this core's
     * multiblock. With a side given, that side must be passive-open at the offset. With no side,
     * any open side at the offset is enough.
     */
    @Override public @Nullable OwnedFluidPort nativeFluidPort(BlockPos position, BlockState state, @Nullable Direction side) {
        if (!port.storageReadable()) return null;
        var core = MultiblockSurface.coreOfAny(level, position, state);
        if (!worldPosition.equals(core)) return null;
        var block = (MultiblockCoreBlock)getBlockState().getBlock();
        var facing = getBlockState().getValue(MultiblockCoreBlock.FACING);
        // The offset is taken from the core, which is the frame the block's open-face check works
        // in.
        var x = position.getX() - worldPosition.getX(); var y = position.getY() - worldPosition.getY(); var z = position.getZ() - worldPosition.getZ();
        if (side != null) return block.isPassiveOnlyOpenAt(facing, x, y, z, side, 2) ? port : null;
        for (var candidate : Direction.VALUES) if (block.isPassiveOnlyOpenAt(facing, x, y, z, candidate, 2)) return port;
        return null;
    }
    public FluidTankNTM[] getReceivingTanks() { return receiving; }
    @Override public FluidTankNTM[] getSendingTanks() { return sending; }
    @Override public int tankCount() { return 2; }
    @Override public FluidTankNTM tank(int index) { return tanks[index]; }
    /**
     * Only the output tank is declared for flushing.
     */
    @Override public void declareFlush(FlushLanes lanes) { lanes.add(port, output, FlushFaces.own()); }
    @Override public int[] getSlotsForFace(Direction side) { return SLOTS; }
    /**
     * Items that cannot go inside containers are refused here, and setItem rejects them with an
     * exception.
     */
    @Override public boolean canPlaceItem(int index, ItemStack stack) { return index >= 0 && index < 5 && Platform.canFitInsideContainerItems(stack); }
    @Override public boolean canTakeItemThroughFace(int index, ItemStack stack, Direction side) { return index >= 0 && index < 5; }
    @Override public void setItem(int index, ItemStack stack) {
        if (!stack.isEmpty() && !Platform.canFitInsideContainerItems(stack)) throw new IllegalArgumentException("Nested container in High-Pressure Boiler");
        // A different object with equal contents is skipped, so only real changes reach
        // super.setItem; the same object is passed through again.
        stack.limitSize(getMaxStackSize(stack)); var old = getItem(index); if (old == stack || !ItemStack.matches(old, stack)) super.setItem(index, stack);
    }
    @Override protected Component getDefaultName() { return CursedBlocks.HP_BOILER.get().getName(); }
    public Component getDisplayName() { return getName(); }
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) { return new HPBoilerMenu(id, inventory, this); }

    /**
     * Adds bits 0 and 1 for the two units written below.
     */
    @Override public long syncUnitMask() { return super.syncUnitMask() | 3L; }
    @Override public void writeSyncUnit(int unit, ByteBuf buffer) {
        // Field order here must match readSyncUnit. Compression is sent as one byte, which holds
        // any value up to MAX_COMPRESSION (99).
        if (unit == 0) { buffer.writeInt(heat); buffer.writeBoolean(running); buffer.writeByte(compression()); buffer.writeInt(heatRequired); buffer.writeInt(inputAmount); buffer.writeInt(outputAmount); }
        else if (unit == 1) { input.packetSerialize(buffer); output.packetSerialize(buffer); }
        else super.writeSyncUnit(unit, buffer);
    }
    @Override public void readSyncUnit(int unit, ByteBuf buffer) {
        // Plan fields are set directly on the client; the heat and running setters are still used
        // for them.
        if (unit == 0) { hbm$syncSet$HPBoilerBlockEntity$heat(buffer.readInt()); hbm$syncSet$HPBoilerBlockEntity$running(buffer.readBoolean()); compression = buffer.readUnsignedByte(); heatRequired = buffer.readInt(); inputAmount = buffer.readInt(); outputAmount = buffer.readInt(); }
        else if (unit == 1) { input.packetDeserialize(buffer); output.packetDeserialize(buffer); }
        else super.readSyncUnit(unit, buffer);
    }

    /**
     * Tanks load first, because the plan is rebuilt from the input's declared fluid and the saved
     * compression (defaulting to 4). Loading then throws if no plan results or if the saved
     * capacities or output type disagree with it. Any slot holding an item that cannot go inside
     * containers also throws.
     */
    @Override protected void loadAdditional(ValueInput value) {
        super.loadAdditional(value); hbm$syncSet$HPBoilerBlockEntity$heat(value.getIntOr("heat", 0)); value.child("input").ifPresent(input::deserialize); value.child("output").ifPresent(output::deserialize);
        var plan = HPBoilerPlan.resolve(input.getDeclaredFluid(), value.getIntOr("compression", 4));
        if (plan == null || input.getMaxFill() != plan.inputCapacity() || output.getMaxFill() != plan.outputCapacity() || output.getTankType() != plan.output())
            throw new IllegalArgumentException("Invalid saved High-Pressure Boiler conversion");
        setPlan(plan);
        for (var index = 0; index < 5; index++) if (!getItem(index).isEmpty() && !Platform.canFitInsideContainerItems(getItem(index))) throw new IllegalArgumentException("Nested container in saved High-Pressure Boiler");
        heatBelow.load(value, "heatBelow");
    }
    @Override protected void saveAdditional(ValueOutput value) {
        super.saveAdditional(value); value.putInt("heat", heat); value.putInt("compression", compression()); input.serialize(value.child("input")); output.serialize(value.child("output"));
        heatBelow.save(value, "heatBelow");
    }
    /**
     * Re-resolves the heat link for the block directly below.
     */
    public void refreshHeatBelow() { heatBelow.refresh(level, worldPosition.below()); }
    /**
     * Releases the heat link and stops the audio loop when the block entity goes away.
     */
    @Override public void setRemoved() { super.setRemoved(); heatBelow.release(); audioRemove(); }

    /**
     * Sync bit 1L is flagged only on a real change, so ticks that set the same value send nothing.
     */
    public final void hbm$syncSet$HPBoilerBlockEntity$heat(int next) { if (heat != next) { heat = next; syncUnitsChanged(3, 1L); } }
    public final void hbm$syncSet$HPBoilerBlockEntity$running(boolean next) { if (running != next) { running = next; syncUnitsChanged(3, 1L); } }

    /**
     * Both overloads store the handle that AudioLoop.loop returns. This one passes pitch 0 with
     * flag false; the three-argument form passes the pitch with flag true.
     */
    public void audioLoop(boolean running, float volume) { hbm$audio = AudioLoop.loop(this, hbm$audio, running, volume, 0F, false); }
    public void audioLoop(boolean running, float volume, float pitch) { hbm$audio = AudioLoop.loop(this, hbm$audio, running, volume, pitch, true); }
    private void audioRemove() { audioLoop(false, 0F); }
}

/*
 * Runs a powered two-loop heat exchanger: a selected hot fluid on side A is cooled into its
 * product, the released heat collects in heatEnergy, and that heat then warms the side-B coolant
 * into its hot form. A boolean mode picks how side A is stored and moved: ordinary typed tanks
 * exchanged through the tank handler and flush outputs, or tagged tanks reached through the tagged
 * fluid network and native fluid storage. Each server tick reads the identifier slot, draws item
 * power, cools side A when there is room for more heat, heats side B, and pushes the outputs.
 * State reaches clients in four sync units: settings, the ordinary tanks, and one unit for each
 * tagged tank.
 */
package com.cytavo.blockentity.machine;

import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.api.energymk2.ItemEnergyTransfer;
import com.hbm.api.fluidmk2.FluidFlushOutputs;
import com.hbm.api.fluidmk2.FluidTankHandler;
import com.hbm.api.fluidmk2.FlushFaces;
import com.hbm.api.fluidmk2.FlushLane;
import com.hbm.api.fluidmk2.FlushLanes;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.blocks.multiblock.MultiblockSurface;
import com.hbm.blocks.network.FluidPipeBlock;
import com.hbm.capability.NtmCapabilities.CapRole;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.inventory.fluid.trait.CoolableTrait;
import com.hbm.inventory.fluid.trait.HeatableTrait;
import com.hbm.items.ModDataComponents;
import com.hbm.items.machine.FluidIdentifierData;
import com.hbm.items.machine.FluidIdentifierItem;
import com.hbm.packet.SyncUnitSchema;
import com.hbm.platform.Platform;
import com.cytavo.blockentity.network.FFNetwork;
import com.cytavo.blockentity.network.FFProvider;
import com.cytavo.blockentity.network.FFReceiver;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.capability.NativeEnergyEndpoint;
import com.cytavo.capability.NativeFluidEndpoint;
import com.cytavo.inventory.container.CoolantHeatexMenu;
import com.cytavo.inventory.fluid.CursedFluids;
import com.cytavo.inventory.fluid.CursedTaggedFluidCapabilities;
import com.cytavo.inventory.fluid.LftrFluidData;
import com.cytavo.inventory.fluid.TaggedFluidStack;
import com.cytavo.inventory.fluid.TaggedFluidTank;
import com.cytavo.inventory.fluid.trait.FT_LFTRCoolant;

import io.netty.buffer.ByteBuf;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Dual-loop coolant exchanger. Input A is the selected hot source, either an ordinary
 * coolable fluid or an LFTR coolant.
 */
public final class CoolantHeatexBlockEntity extends MachineBlockEntity
		implements EnergyHandler, FluidTankHandler, NativeEnergyEndpoint, NativeFluidEndpoint, FFReceiver, FFProvider, MenuProvider, SyncUnitSchema {
	/**
	 * Shared capacity of all six tanks, in the same units as tank fill.
	 */
	public static final int CAPACITY = 2_400_000;
	public static final long MAX_POWER = 10_000L;
	public static final long POWER_CONSUMPTION = 5L;
	/**
	 * Both item slots are exposed on every face.
	 */
	private static final int[] SLOTS = {0, 1};

	public long power;
	public boolean ntmfMode;
	public int coolantMode = 2;
	/**
	 * Largest number of transfer steps per cooling cycle; 2,400,000 / 100 gives 24,000 by default.
	 */
	public int amountToCool = CAPACITY / 100;
	public int tickDelay = 1;
	/**
	 * Heat released by side A and not yet spent on side B; cooling stops once it passes the cap
	 * worked out in tickServer.
	 */
	public long heatEnergy;
	public float spin;
	public float lastSpin;
	/**
	 * Declared before the tank fields because ntmfInputA and ntmfOutputA read these filters in
	 * their initializers.
	 */
	private Fluid inputFilter = CursedFluids.fluoride();
	private Fluid outputFilter = CursedFluids.fluoride();

	public final FluidTankNTM ntmfInputA = new FluidTankNTM(inputFilter, CAPACITY);
	public final FluidTankNTM ntmfOutputA = new FluidTankNTM(outputFilter, CAPACITY);
	public final FluidTankNTM ntmfInputB = new FluidTankNTM(NTMFluids.COOLANT, CAPACITY);
	public final FluidTankNTM ntmfOutputB = new FluidTankNTM(NTMFluids.COOLANT_HOT, CAPACITY);
	public final TaggedFluidTank ffInputA = new TaggedFluidTank(CAPACITY, this::taggedChanged);
	public final TaggedFluidTank ffOutputA = new TaggedFluidTank(CAPACITY, this::taggedChanged, TaggedFluidTank.FillMode.LFTR);
	/**
	 * The order is input A, input B, output A, output B; save keys and sync unit 1 both index
	 * tanks by this order, so changing it breaks saved worlds and client sync.
	 */
	private final FluidTankNTM[] all = {ntmfInputA, ntmfInputB, ntmfOutputA, ntmfOutputB};
	private final FluidTankNTM[] receivingAll = {ntmfInputA, ntmfInputB};
	private final FluidTankNTM[] receivingB = {ntmfInputB};
	private final FluidTankNTM[] sendingAll = {ntmfOutputA, ntmfOutputB};
	private final FluidTankNTM[] sendingB = {ntmfOutputB};
	private final FluidFlushOutputs flush = new FluidFlushOutputs();
	/**
	 * Native storage view of the tagged tanks; insertion into input A is refused in ordinary mode
	 * and for fluids of another kind than inputFilter.
	 */
	private final Storage<FluidVariant> nativeFluids;

	public CoolantHeatexBlockEntity(BlockPos worldPosition, BlockState blockState) {
		super(CursedBlockEntities.COOLANT_HEATEX.get(), worldPosition, blockState, 2);
		for (FluidTankNTM tank : all) tank.bindOwner(this);
		nativeFluids = CursedTaggedFluidCapabilities.combine(
				CursedTaggedFluidCapabilities.create(ffInputA, true, false,
						fluid -> !ntmfMode && NTMFluidProperties.kindOf(fluid) == inputFilter),
				CursedTaggedFluidCapabilities.create(ffOutputA, false, false, fluid -> true));
	}

	/**
	 * Each helper marks the entity dirty and flags sync units by bit: 1 is unit 0 (settings), 2 is
	 * unit 1 (ordinary tanks), and 3 << 2 is 12, meaning units 2 and 3 (tagged tanks).
	 */
	private void stateChanged() { markChanged(); syncUnitsChanged(-1, 1L); }
	private void ordinaryChanged() { markChanged(); syncUnitsChanged(-1, 2L); }
	private void taggedChanged() { markChanged(); syncUnitsChanged(-1, 3L << 2); }
	public Fluid inputFilter() { return inputFilter; }
	public Fluid outputFilter() { return outputFilter; }
	/**
	 * Maps coolantMode 0, 1, 2 to the cold side-B fluid; hotCoolant gives the matching hot fluid,
	 * and both throw for any other mode.
	 */
	public static Fluid coolant(int mode) { return switch (mode) {
		case 0 -> NTMFluids.AIR; case 1 -> NTMFluids.WATER; case 2 -> NTMFluids.COOLANT;
		default -> throw new IllegalArgumentException("Invalid coolant " + mode);
	}; }
	public static Fluid hotCoolant(int mode) { return switch (mode) {
		case 0 -> CursedFluids.hotAir(); case 1 -> CursedFluids.hotWater(); case 2 -> NTMFluids.COOLANT_HOT;
		default -> throw new IllegalArgumentException("Invalid coolant " + mode);
	}; }

	/**
	 * Spent steam gets a built-in trait that yields water at full exchanger efficiency; any other
	 * fluid qualifies only if its own coolable trait has a positive exchanger efficiency,
	 * otherwise null.
	 */
	public static @Nullable CoolableTrait coolable(Fluid fluid) {
		if (NTMFluidProperties.kindOf(fluid) == NTMFluids.SPENTSTEAM)
			return CoolableTrait.builder(() -> NTMFluids.WATER, 1, 1, 20).efficiency(CoolableTrait.Mode.HEATEXCHANGER, 1.0).build();
		CoolableTrait trait = NTMFluidProperties.getTrait(fluid, CoolableTrait.class);
		return trait != null && trait.efficiency(CoolableTrait.Mode.HEATEXCHANGER) > 0 ? trait : null;
	}
	/**
	 * Modes 0 and 1 build a trait on each call with only a boiler efficiency set, which is why
	 * heatCoolant checks the boiler mode for them and the exchanger mode for coolant.
	 */
	private HeatableTrait heatable() { return switch (coolantMode) {
		case 0 -> HeatableTrait.builder().step(50, 2, CursedFluids::hotAir, 3).efficiency(HeatableTrait.Mode.BOILER, 1.0).build();
		case 1 -> HeatableTrait.builder().step(70, 1, CursedFluids::hotWater, 1).efficiency(HeatableTrait.Mode.BOILER, 1.0).build();
		case 2 -> NTMFluidProperties.getTrait(NTMFluids.COOLANT, HeatableTrait.class);
		default -> throw new IllegalArgumentException("Invalid coolant " + coolantMode);
	}; }

	/**
	 * Returns false for a fluid that is neither coolable nor LFTR coolant; an LFTR coolant is its
	 * own product, since it leaves side A unchanged except for its heat.
	 */
	public boolean configureInput(Fluid selected, boolean declaredIdentifier) {
		Fluid kind = NTMFluidProperties.kindOf(selected);
		CoolableTrait coolable = coolable(kind);
		boolean lftr = NTMFluidProperties.hasTrait(kind, FT_LFTRCoolant.class);
		if (!lftr && coolable == null) return false;
		Fluid product = lftr ? kind : coolable.product();
		// Skips all work when the filters already match, unless an identifier is driving the
		// choice and the input tank is not yet strictly declared for exactly this fluid; this
		// keeps the per-tick identifier check from flagging sync each tick.
		if (kind == inputFilter && product == outputFilter && (!declaredIdentifier || ntmfInputA.isStrict() && ntmfInputA.getDeclaredFluid() == selected)) {
			return true;
		}
		inputFilter = kind;
		outputFilter = product;
		if (declaredIdentifier) ntmfInputA.setTankTypeByIdentifier(selected);
		else ntmfInputA.setTankType(selected);
		ntmfOutputA.setTankType(product);
		// Discard tagged contents that no longer match the selected input and output fluids.
		if (!ffInputA.contents().isEmpty() && NTMFluidProperties.kindOf(ffInputA.contents().fluid()) != kind)
			ffInputA.replace(TaggedFluidStack.EMPTY);
		if (!ffOutputA.contents().isEmpty() && NTMFluidProperties.kindOf(ffOutputA.contents().fluid()) != product)
			ffOutputA.replace(TaggedFluidStack.EMPTY);
		// Both units are flagged because the filters live in unit 0 and the tank types in unit 1.
		stateChanged();
		ordinaryChanged();
		return true;
	}

	public void toggleMode() {
		// Neighbours must re-query capabilities, as the mode decides which tanks and connections
		// each face offers.
		ntmfMode = !ntmfMode;
		if (level instanceof ServerLevel server) {
			var multiblock = (MultiblockCoreBlock)getBlockState().getBlock();
			// The core cell is notified on its own, then every cell of the rotated footprint.
			MultiblockCoreBlock.notifyCell(server, worldPosition);
			multiblock.footprint(getBlockState().getValue(MultiblockCoreBlock.FACING))
					.visit(worldPosition, cell -> MultiblockCoreBlock.notifyCell(server, cell));
		}
		FluidPipeBlock.scheduleConnections(this);
		stateChanged();
	}
	/**
	 * Cycles air, water, coolant and back to air, retyping both side-B tanks to match.
	 */
	public void cycleCoolant() { coolantMode = (coolantMode + 1) % 3; ntmfInputB.setTankType(coolant(coolantMode)); ntmfOutputB.setTankType(hotCoolant(coolantMode)); stateChanged(); ordinaryChanged(); }
	public void configureCycle(int amount, int ticks) {
		// Both values are raised to at least 1; a zero tickDelay would divide by zero in the
		// modulo gate of the cooling methods.
		amount = Math.max(1, amount);
		ticks = Math.max(1, ticks);
		if (amountToCool == amount && tickDelay == ticks) return;
		amountToCool = amount;
		tickDelay = ticks;
		stateChanged();
	}

	@Override public long getPower() { return power; }
	@Override public long getMaxPower() { return MAX_POWER; }
	@Override public void setPower(long requested) {
		// Clamped to 0..MAX_POWER, and a request equal to the current value sends no sync.
		requested = Math.clamp(requested, 0, MAX_POWER);
		if (power == requested) return;
		power = requested;
		stateChanged();
	}

	/**
	 * Runs only on ticks where game time is a multiple of tickDelay. The step count is limited by
	 * input fill, free output space and amountToCool; e.g. fill 1,000, 500 units free, consumed
	 * and produced 1, gives min(1000, 500, 24000) = 500 steps.
	 */
	public int coolOrdinary() {
		CoolableTrait coolable = coolable(inputFilter);
		if (coolable == null || level.getGameTime() % tickDelay != 0) return 0;
		int transfer = Math.min(ntmfInputA.getFill() / coolable.consumed(), Math.min((CAPACITY - ntmfOutputA.getFill()) / coolable.produced(), amountToCool));
		if (transfer == 0) return 0;
		ntmfInputA.setFill(ntmfInputA.getFill() - transfer * coolable.consumed());
		ntmfOutputA.setFill(ntmfOutputA.getFill() + transfer * coolable.produced());
		// Heat is per-step heat times steps times exchanger efficiency, truncated to a whole
		// number.
		heatEnergy += (long)((double)coolable.heat() * transfer * coolable.efficiency(CoolableTrait.Mode.HEATEXCHANGER));
		ordinaryChanged();
		stateChanged();
		return transfer;
	}

	/**
	 * Tagged-mode counterpart of coolOrdinary, with the same tickDelay gate and the same step
	 * limits.
	 */
	public int coolTagged() {
		if (level.getGameTime() % tickDelay != 0) return 0;
		TaggedFluidStack input = ffInputA.contents();
		if (input.isEmpty()) return 0;
		int inputCost; int outputCost; long heatPer; TaggedFluidStack outputPrototype; double efficiency = 1.0;
		CoolableTrait coolable = coolable(inputFilter);
		if (coolable != null) {
			inputCost = coolable.consumed(); outputCost = coolable.produced(); heatPer = (long)coolable.heat();
			efficiency = coolable.efficiency(CoolableTrait.Mode.HEATEXCHANGER);
			// Reuses the current output stack as the template when present, so new output carries
			// the same tags and can merge with it.
			outputPrototype = ffOutputA.contents().isEmpty() ? new TaggedFluidStack(outputFilter, 1) : ffOutputA.contents().withAmount(1);
		} else if (NTMFluidProperties.hasTrait(inputFilter, FT_LFTRCoolant.class)) {
			// LFTR coolant passes through unchanged apart from its stored heat, which is cleared.
			inputCost = outputCost = 1; heatPer = (long)(LftrFluidData.heat(input.data()) * 2.0);
			outputPrototype = input.withAmount(1).withData(LftrFluidData.withHeat(input.data(), 0));
		} else return 0;
		int transfer = Math.min(input.amount() / inputCost, Math.min((CAPACITY - ffOutputA.contents().amount()) / outputCost, amountToCool));
		if (transfer == 0) return 0;
		TaggedFluidStack output = outputPrototype.withAmount(outputCost * transfer);
		// A simulated fill must take the whole batch before anything is drained, so input is never
		// lost when the output would refuse part of it.
		if (ffOutputA.fill(output, false) != output.amount()) return 0;
		ffInputA.drain(inputCost * transfer, true);
		ffOutputA.fill(output, true);
		heatEnergy += (long)(heatPer * transfer * efficiency);
		// Only unit 0 is flagged here; the tagged tanks were built with taggedChanged as their
		// callback.
		stateChanged();
		return transfer;
	}

	/**
	 * Only the first step of the heatable trait is used. Steps are limited by cold coolant fill,
	 * free hot-tank space and stored heat divided by heat per step; the long result is cast to int
	 * after taking the minimum.
	 */
	public int heatCoolant() {
		var trait = heatable();
		if (trait.efficiency(coolantMode == 2 ? HeatableTrait.Mode.HEATEXCHANGER : HeatableTrait.Mode.BOILER) <= 0) return 0;
		HeatableTrait.Step step = trait.first();
		int transfer = (int)Math.min(ntmfInputB.getFill() / step.consumed(), Math.min((CAPACITY - ntmfOutputB.getFill()) / step.produced(), heatEnergy / step.heat()));
		if (transfer <= 0) return 0;
		ntmfInputB.setFill(ntmfInputB.getFill() - transfer * step.consumed());
		ntmfOutputB.setFill(ntmfOutputB.getFill() + transfer * step.produced());
		// Exactly the heat used by the completed steps is removed, so any remainder stays stored
		// for later ticks.
		heatEnergy -= (long)step.heat() * transfer;
		ordinaryChanged();
		stateChanged();
		return transfer;
	}

	public void tickServer() {
		networkPackNTTracking();
		// The amount drawn from the slot-1 item is capped at the free space below MAX_POWER.
		setPower(power + ItemEnergyTransfer.extract(this, 1, MAX_POWER - power, false));
		ItemStack slot = getItem(0);
		// An identifier in slot 0 sets the input fluid each tick; configureInput returns early
		// when nothing changes.
		if (slot.getItem() instanceof FluidIdentifierItem) configureInput(slot.getOrDefault(ModDataComponents.FLUID_IDENTIFIER.get(), FluidIdentifierData.EMPTY).primary(), true);
		var server = (ServerLevel)level;
		var multiblock = (MultiblockCoreBlock)getBlockState().getBlock();
		MultiblockSurface.forEachActiveFace(multiblock, worldPosition, getBlockState().getValue(MultiblockCoreBlock.FACING), CapRole.FLUID_IN,
				(cell, side) -> {
					// In tagged mode each open fluid-input face subscribes to the tagged network
					// for the current input kind.
					if (!ntmfMode) FFNetwork.subscribe(server, this, cell.relative(side), side, inputFilter);
				});
		var heatableStep = heatable().first();
		// Caps stored heat at enough to fill the whole hot-coolant tank: heat per step divided by
		// produced, times consumed, times CAPACITY. With heat 300, produced 10 and consumed 1 the
		// cap is 30 × 2,400,000 = 72,000,000.
		double heatCapacity = (double)heatableStep.heat() / heatableStep.produced() * heatableStep.consumed();
		if (heatEnergy <= heatCapacity * CAPACITY && power >= POWER_CONSUMPTION) {
			// Power is used only when cooling is attempted, even when that cycle moves nothing.
			setPower(power - POWER_CONSUMPTION);
			if (ntmfMode) coolOrdinary();
			else coolTagged();
		}
		// Side B is heated on every tick, powered or not, as long as stored heat remains.
		heatCoolant();
		flush.provide(server, this);
		// Tagged output A is offered only through its network on fluid-output faces; ordinary
		// output A goes through the flush lanes.
		if (!ntmfMode) MultiblockSurface.forEachActiveFace(multiblock, worldPosition, getBlockState().getValue(MultiblockCoreBlock.FACING), CapRole.FLUID_OUT,
				(cell, side) -> FFNetwork.provide(server, this, ffOutputA, cell.relative(side), side));
	}

	@Override public void tickClient() {
		// lastSpin is kept for client-side interpolation; both values drop by 360 together so the
		// gap between them stays at 15 across the wrap.
		lastSpin = spin;
		if (power >= POWER_CONSUMPTION) {
			spin += 15f;
			if (spin >= 360) { spin -= 360; lastSpin -= 360; }
		}
	}

	public int tankCount() { return all.length; }
	public FluidTankNTM tank(int index) { return all[index]; }
	/**
	 * In tagged mode only side B takes part in the ordinary tank exchange; side A moves through
	 * the tagged interfaces.
	 */
	public FluidTankNTM[] getReceivingTanks() { return ntmfMode ? receivingAll : receivingB; }
	@Override public FluidTankNTM[] getSendingTanks() { return ntmfMode ? sendingAll : sendingB; }
	@Override public long transferFluid(Fluid type, DataComponentPatch tags, int pressure, long amount) {
		long remainder = FluidTankHandler.super.transferFluid(type, tags, pressure, amount);
		// A remainder below the offered amount means some fluid was accepted, so the ordinary
		// tanks are flagged for sync.
		if (remainder != amount) syncUnitsChanged(-1, 2L);
		return remainder;
	}
	@Override public void useUpFluid(Fluid type, DataComponentPatch tags, int pressure, long amount) {
		// Availability is compared before and after, so a use that removes nothing sends no sync.
		long before = getFluidAvailable(type, tags, pressure);
		FluidTankHandler.super.useUpFluid(type, tags, pressure, amount);
		if(getFluidAvailable(type, tags, pressure)!=before) syncUnitsChanged(-1, 2L);
	}
	public void declareFlush(FlushLanes lanes) {
		// Output A is flushed only in ordinary fluid mode.
		lanes.add(new FlushLane(this, ntmfOutputA, FlushFaces.own()).onlyWhen(() -> ntmfMode));
		// Hot coolant is flushed in either mode.
		lanes.add(ntmfOutputB, FlushFaces.own());
	}

	private boolean faceOpen(BlockPos cell, @Nullable Direction side, CapRole role) {
		BlockState state = getBlockState();
		var multiblock = (MultiblockCoreBlock)state.getBlock();
		Direction facing = state.getValue(MultiblockCoreBlock.FACING);
		// Offsets are taken relative to the core so the multiblock can look them up against its
		// rotated shape.
		int dx = cell.getX() - worldPosition.getX(), dy = cell.getY() - worldPosition.getY(), dz = cell.getZ() - worldPosition.getZ();
		if (side != null) return multiblock.isOpenAt(facing, dx, dy, dz, side, role.passivePlane, role);
		// With no side given, the cell counts as open if any of the six faces is open for the
		// role.
		for (Direction direction : Direction.VALUES) {
			if (multiblock.isOpenAt(facing, dx, dy, dz, direction, role.passivePlane, role)) return true;
		}
		return false;
	}

	@Override public @Nullable EnergyHandler nativeEnergyHandler(BlockPos cell, BlockState state, @Nullable Direction side, CapRole role) {
		return role == CapRole.POWER_IN && faceOpen(cell, side, role) ? this : null;
	}
	@Override public @Nullable Storage<FluidVariant> nativeFluidStore(BlockPos cell, BlockState state, @Nullable Direction side) {
		return !ntmfMode && faceOpen(cell, side, CapRole.FLUID_IN) ? nativeFluids : null;
	}
	@Override public boolean canConnectFF(@Nullable Direction side) { return !ntmfMode; }
	/**
	 * Tagged input is accepted by fluid kind, so tag differences do not block it; sending needs an
	 * exact fluid match with the output contents.
	 */
	@Override public @Nullable TaggedFluidTank receiving(TaggedFluidStack offered) {
		return !ntmfMode && NTMFluidProperties.kindOf(offered.fluid()) == inputFilter ? ffInputA : null;
	}
	@Override public @Nullable TaggedFluidTank sending(Fluid fluid) { return !ntmfMode && ffOutputA.contents().fluid() == fluid ? ffOutputA : null; }

	public int[] getSlotsForFace(Direction side) { return SLOTS; }
	/**
	 * Only slots 0 and 1 accept items, and only stacks the platform allows inside container items.
	 */
	@Override public boolean canPlaceItem(int slot, ItemStack stack) { return slot >= 0 && slot < 2 && Platform.canFitInsideContainerItems(stack); }
	public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) { return slot >= 0 && slot < 2; }
	protected Component getDefaultName() { return Component.translatable("container.cytavo.coolant_heatex"); }
	public Component getDisplayName() { return getName(); }
	public AbstractContainerMenu createMenu(int id, Inventory playerInventory, Player player) { return new CoolantHeatexMenu(id, playerInventory, this); }

	@Override protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putLong("power", power); output.putBoolean("ntmf_mode", ntmfMode); output.putInt("coolant_mode", coolantMode);
		output.putInt("cycle", amountToCool); output.putInt("delay", tickDelay); output.putLong("heat", heatEnergy);
		// Only the input filter is saved; load derives the output filter from it in the same way
		// configureInput does.
		output.store("filter", BuiltInRegistries.FLUID.byNameCodec(), inputFilter);
		for (int i = 0; i < all.length; i++) all[i].serialize(output.child("ordinary" + i));
		ffInputA.save(output.child("ff_input")); ffOutputA.save(output.child("ff_output"));
	}
	@Override protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		power = input.getLongOr("power", 0); ntmfMode = input.getBooleanOr("ntmf_mode", false);
		coolantMode = input.getIntOr("coolant_mode", 2); amountToCool = input.getIntOr("cycle", CAPACITY / 100);
		tickDelay = input.getIntOr("delay", 1); heatEnergy = input.getLongOr("heat", 0);
		// Out-of-range saved settings abort loading with an exception rather than being clamped.
		if (power < 0 || power > MAX_POWER || coolantMode < 0 || coolantMode > 2 || amountToCool < 1 || tickDelay < 1)
			throw new IllegalArgumentException("Invalid saved coolant exchanger state");
		// Falls back to fluoride when no filter was saved, matching the field default.
		inputFilter = input.read("filter", BuiltInRegistries.FLUID.byNameCodec()).orElse(CursedFluids.fluoride());
		CoolableTrait coolable = coolable(inputFilter);
		if (!NTMFluidProperties.hasTrait(inputFilter, FT_LFTRCoolant.class) && coolable == null)
			throw new IllegalArgumentException("Invalid saved exchanger fluid");
		outputFilter = NTMFluidProperties.hasTrait(inputFilter, FT_LFTRCoolant.class) ? inputFilter : coolable.product();
		for (int i = 0; i < all.length; i++) input.child("ordinary" + i).ifPresent(all[i]::deserialize);
		input.child("ff_input").ifPresent(ffInputA::load); input.child("ff_output").ifPresent(ffOutputA::load);
	}

	/**
	 * Declares units 0 to 3 on top of the units of the parent class.
	 */
	@Override public long syncUnitMask() { return super.syncUnitMask() | 0xf; }
	@Override public void writeSyncUnit(int unit, ByteBuf output) {
		switch (unit) {
			// Fluids are sent as numeric registry ids, so both sides need the same fluid registry
			// order; coolantMode is written as one byte and read back unsigned.
			case 0 -> { output.writeLong(power); output.writeBoolean(ntmfMode); output.writeByte(coolantMode); output.writeInt(amountToCool); output.writeInt(tickDelay); output.writeLong(heatEnergy); output.writeInt(BuiltInRegistries.FLUID.getId(inputFilter)); output.writeInt(BuiltInRegistries.FLUID.getId(outputFilter)); }
			case 1 -> { for (var tank : all) tank.packetSerialize(output); }
			// The raw buffer is wrapped with registry access so the tagged stack's data can be
			// encoded.
			case 2 -> ffInputA.writeSync(new RegistryFriendlyByteBuf(output, level.registryAccess()));
			case 3 -> ffOutputA.writeSync(new RegistryFriendlyByteBuf(output, level.registryAccess()));
			default -> super.writeSyncUnit(unit, output);
		}
	}
	@Override public void readSyncUnit(int unit, ByteBuf input) {
		switch (unit) {
			// Reads must stay in the same order as the unit 0 writes, or every later field is
			// misread.
			case 0 -> { power = input.readLong(); ntmfMode = input.readBoolean(); coolantMode = input.readUnsignedByte(); amountToCool = input.readInt(); tickDelay = input.readInt(); heatEnergy = input.readLong(); inputFilter = BuiltInRegistries.FLUID.byId(input.readInt()); outputFilter = BuiltInRegistries.FLUID.byId(input.readInt()); }
			case 1 -> { for (var tank : all) tank.packetDeserialize(input); }
			case 2 -> ffInputA.readSync(new RegistryFriendlyByteBuf(input, level.registryAccess()));
			case 3 -> ffOutputA.readSync(new RegistryFriendlyByteBuf(input, level.registryAccess()));
			default -> super.readSyncUnit(unit, input);
		}
	}
}

/*
 * Runs a multiblock salt separator on the server. Each tick it sizes the power buffer to the
 * selected recipe, charges from an item, moves fluid between item slots and tanks, and keeps a
 * salt reserve filled and matched to the recipe before handing processing to SaltSeparatorModule.
 * Ordinary tanks serve the core, corner and center cells through three fluid ports and flush their
 * outputs out of those faces. Tagged salt fluid arrives in bufferInput and leaves from
 * bufferOutput over the FF network and native storage. Each state change marks the entity dirty
 * and flags one of six sync units, which writeSyncUnit and readSyncUnit encode in the same order.
 */
package com.cytavo.blockentity.machine.lftr;

import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.api.energymk2.ItemEnergyTransfer;
import com.hbm.api.fluidmk2.FluidFlushOutputs;
import com.hbm.api.fluidmk2.FluidTankHandler;
import com.hbm.api.fluidmk2.FlushFaces;
import com.hbm.api.fluidmk2.FlushLanes;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blockentity.UpgradeInfoProvider;
import com.hbm.blocks.multiblock.MultiblockSurface;
import com.hbm.capability.NtmCapabilities;
import com.hbm.capability.port.CapabilityPortProvider;
import com.hbm.capability.port.FluidPort;
import com.hbm.inventory.container.SyncedData;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.items.machine.upgrade.UpgradeInfo;
import com.hbm.items.machine.upgrade.UpgradeLimits;
import com.hbm.items.machine.upgrade.UpgradeManager;
import com.hbm.items.machine.upgrade.UpgradeType;
import com.hbm.packet.SyncBindings;
import com.hbm.packet.SyncUnitSchema;
import com.hbm.platform.Platform;
import com.cytavo.blockentity.network.FFNetwork;
import com.cytavo.blockentity.network.FFProvider;
import com.cytavo.blockentity.network.FFReceiver;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.machine.lftr.SaltSeparatorBlock;
import com.cytavo.capability.NativeEnergyEndpoint;
import com.cytavo.capability.NativeFluidEndpoint;
import com.cytavo.inventory.container.SaltSeparatorMenu;
import com.cytavo.inventory.fluid.CursedTaggedFluidCapabilities;
import com.cytavo.inventory.fluid.LftrFluidData;
import com.cytavo.inventory.fluid.TaggedFluidStack;
import com.cytavo.inventory.fluid.TaggedFluidTank;
import com.cytavo.inventory.recipes.SaltSeparatorRecipe;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public final class SaltSeparatorBlockEntity extends MachineBlockEntity implements EnergyHandler,FluidTankHandler,CapabilityPortProvider,NativeEnergyEndpoint,NativeFluidEndpoint,FFReceiver,FFProvider,MenuProvider,UpgradeInfoProvider,SyncUnitSchema {
	/**
	 * All 14 inventory slots, returned for every face by getSlotsForFace.
	 */
	private static final int[] SLOTS = IntStream.range(0,14).toArray();
	/**
	 * Each of the three accepted upgrade types is capped at level 3, and tickServer clamps the
	 * scanned levels to the same 3.
	 */
	private static final UpgradeLimits UPGRADES = UpgradeLimits.of(UpgradeType.SPEED,3).and(UpgradeType.POWER,3).and(UpgradeType.OVERDRIVE,3);
	public long power;
	/**
	 * Starts at 100,000, which tickServer and the load and sync checks treat as the floor;
	 * tickServer may grow it or shrink it toward the recipe's demand.
	 */
	public long maxPower = 100_000L;
	public boolean didProcess;
	/**
	 * Derived from the selected recipe rather than saved. loadAdditional rebuilds it from the
	 * module, and only unit 0 of the sync carries it.
	 */
	private Fluid saltType = Fluids.EMPTY;
	public final FluidTankNTM[] inputTanks = { new FluidTankNTM(12_000),new FluidTankNTM(12_000) };
	public final FluidTankNTM[] outputTanks = { new FluidTankNTM(12_000),new FluidTankNTM(12_000),new FluidTankNTM(12_000) };
	public final FluidTankNTM concentrationInput = new FluidTankNTM(12_000);
	public final FluidTankNTM concentrationOutput = new FluidTankNTM(12_000);
	/**
	 * The order fixes the meaning of each index: 0-1 inputs, 2-4 outputs, 5 concentration input, 6
	 * concentration output. Save keys "ordinary0".."ordinary6", sync unit 2 and the fluid ports
	 * all depend on this order.
	 */
	private final FluidTankNTM[] ordinary = { inputTanks[0],inputTanks[1],outputTanks[0],outputTanks[1],outputTanks[2],concentrationInput,concentrationOutput };
	private final FluidTankNTM[] receiving = { inputTanks[0],inputTanks[1],concentrationInput };
	/**
	 * Each tagged tank reports changes on its own sync unit: salt on 3, bufferInput on 4,
	 * bufferOutput on 5.
	 */
	public final TaggedFluidTank salt = new TaggedFluidTank(12_000,() -> taggedChanged(3));
	public final TaggedFluidTank bufferInput = new TaggedFluidTank(12_000,() -> taggedChanged(4));
	public final TaggedFluidTank bufferOutput = new TaggedFluidTank(12_000,() -> taggedChanged(5));
	public final SaltSeparatorModule module;
	private final UpgradeManager upgradeManager = new UpgradeManager(this);
	private final FluidFlushOutputs flush = new FluidFlushOutputs();
	private final FluidPort processPort = FluidPort.of(ordinary,3,28,this::ordinaryChanged);
	private final FluidPort concentrationPort = FluidPort.of(ordinary,32,64,this::ordinaryChanged);
	private final FluidPort corePort = FluidPort.of(ordinary,35,28,this::ordinaryChanged);
	private final Storage<FluidVariant> nativeBuffers;
	// registers the tank array and power fields with the sync system
	static {
		SyncBindings.field(SaltSeparatorBlockEntity.class,"ordinary",3,4L);
		SyncedData.fields(SaltSeparatorBlockEntity.class,new String[]{"maxPower","power"});
	}
	public SaltSeparatorBlockEntity(BlockPos pos,BlockState state) {
		super(CursedBlockEntities.SALT_SEPARATOR.get(),pos,state,14);
		module = new SaltSeparatorModule(this,this,inputTanks,outputTanks,salt);
		// Joins a storage view of bufferInput and one of bufferOutput, with their two boolean
		// flags set opposite ways. Both views accept any fluid, and nativeFluidStore exposes them
		// as a single store.
		nativeBuffers = CursedTaggedFluidCapabilities.combine(
			CursedTaggedFluidCapabilities.create(bufferInput,true,false,fluid -> true),
			CursedTaggedFluidCapabilities.create(bufferOutput,false,true,fluid -> true)
		);
		// Binds every ordinary tank to this entity so that it reports changes to its owner.
		for (FluidTankNTM tank : ordinary) tank.bindOwner(this);
	}
	public UpgradeLimits upgradeCaps() { return UPGRADES; }
	public void appendUpgradeInfo(UpgradeType type,int limit,List<Component> tooltip) { UpgradeInfo.processor(type,limit,tooltip); }
	/**
	 * Sync mask 3 sets bits 0 and 1, so power, salt type and the module state are all resent.
	 */
	private void stateChanged() { markChanged(); syncUnitsChanged(-1,3L); }
	/**
	 * Mask 4 is bit 2, the unit that carries every ordinary tank.
	 */
	private void ordinaryChanged() { markChanged(); syncUnitsChanged(-1,4L); }
	private void taggedChanged(int unit) { markChanged(); syncUnitsChanged(-1,1L << unit); }
	public Fluid saltType() { return saltType; }
	@Override public long getPower() { return power; }
	@Override public long getMaxPower() { return maxPower; }
	@Override public void setPower(long replacement) {
		// Out-of-range requests are pinned rather than rejected. With maxPower 100,000, a request
		// of 120,000 stores 100,000 and a negative one stores 0. Sync is sent only when the stored
		// value actually changes.
		replacement = Math.clamp(replacement,0L,maxPower);
		if (power != replacement) { power = replacement; stateChanged(); }
	}
	public int tankCount() { return ordinary.length; }
	public FluidTankNTM tank(int index) { return ordinary[index]; }
	public FluidTankNTM[] getReceivingTanks() { return receiving; }
	@Override public FluidTankNTM[] getSendingTanks() { return outputTanks; }
	/**
	 * Compares only X and Z, so height is ignored. With the core at (10,_,10), cell (11,_,9) is a
	 * corner and (11,_,10) is not.
	 */
	private boolean corner(BlockPos pos) { return pos.getX() != worldPosition.getX() && pos.getZ() != worldPosition.getZ(); }
	/**
	 * The core cell gets corePort, cells off both core axes get processPort, and all others get
	 * concentrationPort.
	 */
	public FluidPort fluidAccess(BlockPos cell,net.minecraft.core.Direction side) { return cell.equals(worldPosition) ? corePort : corner(cell) ? processPort : concentrationPort; }
	public void declareFlush(FlushLanes lanes) {
		FlushFaces corners = FlushFaces.activePlane((cell,side) -> corner(cell));
		FlushFaces centers = FlushFaces.activePlane((cell,side) -> !corner(cell));
		// The three output tanks flush through corner faces and the concentration output through
		// non-corner faces, matching the ports fluidAccess hands out for those cells.
		for (FluidTankNTM tank : outputTanks) lanes.add(processPort,tank,corners);
		lanes.add(concentrationPort,concentrationOutput,centers);
	}
	@Override public @Nullable Storage<FluidVariant> nativeFluidStore(BlockPos pos,BlockState state,@Nullable Direction side) { return TaggedMachineFaces.open(this,pos,side,NtmCapabilities.CapRole.FLUID_IN) ? nativeBuffers : null; }
	@Override public @Nullable EnergyHandler nativeEnergyHandler(BlockPos pos,BlockState state,@Nullable Direction side,NtmCapabilities.CapRole role) { return role == NtmCapabilities.CapRole.POWER_IN && TaggedMachineFaces.open(this,pos,side,role) ? this : null; }
	@Override public boolean canConnectFF(@Nullable Direction side) { return true; }
	@Override public TaggedFluidTank receiving(TaggedFluidStack stack) { return bufferInput; }
	/**
	 * Offers bufferOutput only when it already holds exactly the requested fluid. Otherwise there
	 * is nothing to send.
	 */
	@Override public @Nullable TaggedFluidTank sending(Fluid fluid) { return bufferOutput.contents().fluid() == fluid ? bufferOutput : null; }
	private void configureType(@Nullable SaltSeparatorRecipe recipe) {
		Fluid selected = recipe == null ? Fluids.EMPTY : recipe.salt();
		if (saltType != selected) { saltType = selected; stateChanged(); }
		configureConcentration(concentrationInput,selected);
		configureConcentration(concentrationOutput,selected);
	}
	private void configureConcentration(FluidTankNTM tank,Fluid selected) {
		Fluid wanted = selected == Fluids.EMPTY ? Fluids.EMPTY : NTMFluidProperties.kindOf(selected);
		// Compares the tank with the kind of the selected salt but assigns the selected fluid
		// itself. Clearing the recipe resets both concentration tanks to EMPTY.
		if (tank.getTankType() != wanted) { tank.setTankType(selected); ordinaryChanged(); }
	}
	private boolean prepareReserve(SaltSeparatorRecipe recipe) {
		TaggedFluidStack held = salt.contents();
		// A capacity mismatch forces recovery, so the reserve is always emptied before it is
		// resized. As a result, demand below can never go negative.
		boolean recover = salt.capacity() != recipe.saltAmount();
		if (!held.isEmpty()) {
			recover |= NTMFluidProperties.kindOf(held.fluid()) != NTMFluidProperties.kindOf(recipe.salt());
			for (Map.Entry<String,Double> entry : LftrFluidData.mixture(held.data()).entrySet())
				recover |= !recipe.mixture().containsKey(entry.getKey()) || entry.getValue() > recipe.mixture().getOrDefault(entry.getKey(),0.0);
			if (concentrationInput.getFill() > 0) recover |= held.fluid() != concentrationInput.getFluid();
		}
		if (recover && !held.isEmpty()) {
			// Checks free room first, so recovery is all-or-nothing. If bufferOutput cannot take
			// the whole reserve, the tick reports not ready and salt stays untouched.
			if (bufferOutput.capacity() - bufferOutput.contents().amount() < held.amount() || FFNetwork.move(salt,bufferOutput,held.amount()) != held.amount()) return false;
			held = salt.contents();
		}
		if (salt.capacity() != recipe.saltAmount()) salt.setCapacity(recipe.saltAmount());
		int demand = salt.capacity() - held.amount();
		// Tops up from the concentration tank. For example, saltAmount 1000, held 400 and fill 250
		// give demand 600 and accepted 250, leaving salt at 650 and the tank empty.
		if (demand > 0 && concentrationInput.getFill() > 0) {
			int accepted = Math.min(demand,concentrationInput.getFill());
			Fluid fluid = concentrationInput.getFluid();
			// Returns false without moving anything when the concentration fluid is the wrong kind
			// or differs from the held salt.
			if (NTMFluidProperties.kindOf(fluid) != NTMFluidProperties.kindOf(recipe.salt())) return false;
			if (!held.isEmpty() && held.fluid() != fluid) return false;
			salt.replace(held.isEmpty() ? new TaggedFluidStack(fluid,accepted) : held.withAmount(held.amount() + accepted));
			concentrationInput.setFill(concentrationInput.getFill() - accepted);
			ordinaryChanged();
		} else if (demand == 0 && NTMFluidProperties.kindOf(bufferInput.contents().fluid()) == NTMFluidProperties.kindOf(recipe.salt()))
			SaltMixtures.extract(bufferInput,salt,recipe.mixture());
		return true;
	}
	public void tickServer() {
		networkPackNTTracking();
		SaltSeparatorRecipe selected = module.getRecipe();
		// Without a recipe the buffer never shrinks. With one, it becomes max(power, recipe power
		// × 100, 100,000): recipe power 2,000 gives 200,000, and recipe power 500 with 150,000
		// stored keeps 150,000. multiplyExact throws on overflow.
		long maximum = Math.max(Math.max(power,maxPower),100_000L);
		if (selected != null) maximum = Math.max(Math.max(power,Math.multiplyExact(selected.power,100L)),100_000L);
		if (maxPower != maximum) { maxPower = maximum; stateChanged(); }
		// Pulls from the item in slot 0 only as much as the buffer has room for.
		setPower(power + ItemEnergyTransfer.extract(this,0,maxPower - power,false));
		// Item fill is driven only for as many input tanks as the recipe has fluid inputs, at most
		// two, using slots 4-5 and 6-7.
		if (selected != null && selected.inputFluid != null) for (int i = 0; i < Math.min(2,selected.inputFluid.length); i++)
			if (inputTanks[i].loadTank(4 + i,6 + i,inventory)) ordinaryChanged();
		// Each output tank empties into containers through slot pairs 8/11, 9/12 and 10/13.
		for (int i = 0; i < 3; i++) if (outputTanks[i].unloadTank(8 + i,11 + i,inventory)) ordinaryChanged();
		configureType(selected);
		ServerLevel server = (ServerLevel)level;
		var block = (SaltSeparatorBlock)this.getBlockState().getBlock();
		// FF links are made only while a recipe fixes the salt type, and only from corner cells
		// that have an active fluid-in face. Each one subscribes for that salt and offers
		// bufferOutput.
		if (saltType != Fluids.EMPTY)
			MultiblockSurface.forEachActiveFace(block,worldPosition,getBlockState().getValue(SaltSeparatorBlock.FACING),NtmCapabilities.CapRole.FLUID_IN,(cell,side) -> {
				if (corner(cell)) {
					FFNetwork.subscribe(server,this,cell.relative(side),side,saltType);
					FFNetwork.provide(server,this,bufferOutput,cell.relative(side),side);
				}
			});
		boolean ready = selected != null && prepareReserve(selected);
		// Runs after prepareReserve, so salt is drawn from bufferInput first and whatever is left
		// passes straight through to bufferOutput.
		if (selected != null) FFNetwork.move(bufferInput,bufferOutput,bufferInput.contents().amount());
		upgradeManager.scan(this,2,3);
		int speed = Math.min(upgradeManager.getLevel(UpgradeType.SPEED),3);
		int overdrive = Math.min(upgradeManager.getLevel(UpgradeType.OVERDRIVE),3);
		int economy = Math.min(upgradeManager.getLevel(UpgradeType.POWER),3);
		// Economy lowers the multiplier by 0.25 per level, while speed raises it by 1 and
		// overdrive by 10/3 per level. Economy 3 alone gives 0.25; speed 3 with overdrive 3 gives
		// 1 + 3 + 10 = 14.
		double powerMultiplier = 1.0 - economy * 0.25 + speed + overdrive * 10.0 / 3.0;
		double previousProgress = module.progress;
		boolean previousProcess = didProcess;
		module.update(speed,overdrive,powerMultiplier,ready,getItem(1));
		didProcess = module.didProcess;
		if (module.markDirty) ordinaryChanged();
		// State is resent only when progress or the processing flag changed, which keeps idle
		// ticks free of sync traffic.
		if (previousProgress != module.progress || previousProcess != didProcess) stateChanged();
		flush.provide(server,this);
	}
	/**
	 * Accepts only indexes 0-13 and stacks that Platform.canFitInsideContainerItems allows.
	 */
	@Override public boolean canPlaceItem(int slot,ItemStack stack) { return slot >= 0 && slot < 14 && Platform.canFitInsideContainerItems(stack); }
	public int[] getSlotsForFace(net.minecraft.core.Direction side) { return SLOTS; }
	public boolean canTakeItemThroughFace(int slot,ItemStack stack,net.minecraft.core.Direction side) { return true; }
	public Component getDisplayName() { return this.getName(); }
	public AbstractContainerMenu createMenu(int id, Inventory playerInv, Player player) { return new SaltSeparatorMenu(id, playerInv, this); }
	/**
	 * An unchanged name skips setRecipe and the resync.
	 */
	public void selectRecipe(String name) { if (!name.equals(module.getRecipeName())) { module.setRecipe(name); stateChanged(); } }
	@Override protected void saveAdditional(ValueOutput out) {
		super.saveAdditional(out);
		out.putLong("power",power);
		out.putLong("maxPower",maxPower);
		module.save(out);
		for (int i = 0; i < ordinary.length; i++) ordinary[i].serialize(out.child("ordinary" + i));
		salt.save(out.child("salt"));
		bufferInput.save(out.child("buffer_input"));
		bufferOutput.save(out.child("buffer_output"));
	}
	@Override protected void loadAdditional(ValueInput in) {
		super.loadAdditional(in);
		power = in.getLongOr("power",0L);
		maxPower = in.getLongOr("maxPower",100_000L);
		// Corrupt power values abort the load instead of being clamped. The same rule is checked
		// again in readSyncUnit.
		if (power < 0 || maxPower < 100_000L || power > maxPower) throw new IllegalArgumentException("Invalid salt separator power state");
		module.load(in);
		for (int i = 0; i < ordinary.length; i++) in.child("ordinary" + i).ifPresent(ordinary[i]::deserialize);
		in.child("salt").ifPresent(salt::load);
		in.child("buffer_input").ifPresent(bufferInput::load);
		in.child("buffer_output").ifPresent(bufferOutput::load);
		// The salt type is rebuilt from the loaded recipe, so it always matches whatever
		// module.load restored.
		saltType = module.getRecipe() == null ? Fluids.EMPTY : module.getRecipe().salt();
	}
	/**
	 * Adds units 0-5 to the parent's units. Each one matches a bit used by stateChanged,
	 * ordinaryChanged or taggedChanged.
	 */
	@Override public long syncUnitMask() { return super.syncUnitMask() | 0x3FL; }
	@Override public void writeSyncUnit(int unit,ByteBuf out) { switch (unit) {
		// The salt type is sent as its numeric fluid registry id and read back with byId, so both
		// sides must share the same registry.
		case 0 -> { out.writeLong(power); out.writeLong(maxPower); out.writeBoolean(didProcess); out.writeInt(BuiltInRegistries.FLUID.getId(saltType)); }
		case 1 -> module.serialize(out);
		// Packs the tanks in the order of ordinary; unit 2 on the reading side unpacks them in
		// that same order.
		case 2 -> { for (FluidTankNTM tank : ordinary) tank.packetSerialize(out); }
		case 3 -> salt.writeSync(new RegistryFriendlyByteBuf(out,level.registryAccess()));
		case 4 -> bufferInput.writeSync(new RegistryFriendlyByteBuf(out,level.registryAccess()));
		case 5 -> bufferOutput.writeSync(new RegistryFriendlyByteBuf(out,level.registryAccess()));
		default -> super.writeSyncUnit(unit,out);
	} }
	@Override public void readSyncUnit(int unit,ByteBuf in) { switch (unit) {
		case 0 -> { power = in.readLong(); maxPower = in.readLong(); didProcess = in.readBoolean(); saltType = BuiltInRegistries.FLUID.byId(in.readInt()); if (power < 0 || maxPower < 100_000L || power > maxPower) throw new IllegalArgumentException("Invalid salt separator power sync"); }
		case 1 -> module.deserialize(in);
		case 2 -> { for (FluidTankNTM tank : ordinary) tank.packetDeserialize(in); }
		case 3 -> salt.readSync(new RegistryFriendlyByteBuf(in,level.registryAccess()));
		case 4 -> bufferInput.readSync(new RegistryFriendlyByteBuf(in,level.registryAccess()));
		case 5 -> bufferOutput.readSync(new RegistryFriendlyByteBuf(in,level.registryAccess()));
		default -> super.readSyncUnit(unit,in);
	} }
	public final FluidTankNTM hbm$syncArraySet$SaltSeparatorBlockEntity$ordinary(FluidTankNTM[] array,int index,FluidTankNTM next) {
		// Acts only when the slot gets a different tank object. While sync is bound, the old tank
		// is unbound before it is replaced, and the change is then reported on unit 2's mask 4.
		if (array[index] != next) {
			if (array == ordinary && syncBound()) SyncBindings.unbind(this,array[index]);
			array[index] = next;
			if (array == ordinary) syncArrayChanged(array,index,3,4L);
		}
		return next;
	}
}

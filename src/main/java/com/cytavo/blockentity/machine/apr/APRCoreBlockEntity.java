/*
 * Runs the core of a multiblock reactor built from a variable set of ring chambers, each keyed by
 * its radius. Each chamber has an input tank, an output tank and a blanket temperature, and a main
 * coolant tank feeds a cold coolant output. configure reshapes the chambers while the reactor is
 * unassembled, carrying over state for radii that stay, then rebuilds the shared tank array, the
 * fluid ports and the cell requirement map. Each server tick admits particles, applies fluid
 * identifiers, and either runs the simulation (assembled and readable) or cools the blankets
 * (unassembled), before flushing cold coolant out. Changes are flagged per sync unit: layout,
 * reactor state and tanks.
 */
package com.cytavo.blockentity.machine.apr;

import com.hbm.api.fluidmk2.FluidFlushOutputs;
import com.hbm.api.fluidmk2.FluidTankHandler;
import com.hbm.api.fluidmk2.FlushLanes;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.items.ModDataComponents;
import com.hbm.items.ModItems;
import com.hbm.items.machine.FluidIdentifierData;
import com.hbm.items.machine.FluidIdentifierItem;
import com.hbm.packet.SyncUnitSchema;
import com.hbm.platform.Caps;
import com.hbm.platform.Platform;
import com.hbm.sound.ModSounds;
import com.hbm.sound.SoundHandle;
import com.hbm.uninos.graph.PhysicalGraph;
import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.machine.apr.APRComponentBlock;
import com.cytavo.blocks.machine.apr.APRComponentContent;
import com.cytavo.blocks.machine.apr.APRCoreBlock;
import com.cytavo.blocks.machine.apr.APRFluidIOBlock;
import com.cytavo.capability.OwnedFluidHost;
import com.cytavo.capability.OwnedFluidPort;
import com.cytavo.client.APRClientEffects;
import com.cytavo.explosion.EndothermicExplosion;
import com.cytavo.inventory.container.APRConfigurationMenu;
import com.cytavo.inventory.container.APRMainMenu;
import com.cytavo.inventory.fluid.CursedFluids;
import com.cytavo.items.CursedItems;

import io.netty.buffer.ByteBuf;

import it.unimi.dsi.fastutil.longs.Long2ByteMap;
import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Chamber data sits in parallel arrays indexed by chamber, ordered like radii. chamberTanks holds
 * chamber i's input at 2i and its output at 2i+1, and canonicalTanks places the same tanks after
 * index 0 (coolant) and index 1 (cold coolant).
 */
public final class APRCoreBlockEntity extends MachineBlockEntity implements FluidTankHandler, SyncUnitSchema, OwnedFluidHost, MenuProvider {
	/**
	 * Every face exposes all six slots; canPlaceItem and canTakeItemThroughFace then split them
	 * into even input slots and odd output slots.
	 */
	private static final int[] SLOTS = {0, 1, 2, 3, 4, 5};
	private static final int[] NO_INDICES = new int[0];
	/**
	 * Bits 1 and 2 match sync units 1 and 2 in writeSyncUnit; bit 0 (the layout unit) is passed as
	 * a bare 1L.
	 */
	private static final long STATE_MASK = 1L << 1;
	private static final long TANK_MASK = 1L << 2;
	/**
	 * Keys are packed BlockPos offsets from the core and values are cell roles. Role 0 marks fluid
	 * port cells, and roles 0 and 2 are treated as destructive when broken in disassemble.
	 */
	final Long2ByteOpenHashMap requirements = new Long2ByteOpenHashMap();
	/**
	 * Kept in ascending order, because chamberIndex and configure look radii up with binary
	 * search.
	 */
	private int[] radii = new int[0];
	private FluidTankNTM[] chamberTanks = new FluidTankNTM[0];
	private double[] blanketTemperature = new double[0];
	/**
	 * Filled by cacheChamber; a zero input batch marks a chamber fluid without a cooling path, and
	 * process then skips that chamber.
	 */
	private long[] chamberInputBatch = new long[0];
	private long[] chamberOutputBatch = new long[0];
	private double[] chamberEnergy = new double[0];
	public final FluidTankNTM coolant = new FluidTankNTM(0);
	public final FluidTankNTM coldCoolant = new FluidTankNTM(0);
	private FluidTankNTM[] canonicalTanks = {coolant, coldCoolant};
	/**
	 * Ports map each chamber onto the canonical tank array and report every mutation through tanksChanged.
	 */
	private OwnedFluidPort[] chamberViews = new OwnedFluidPort[0];
	/**
	 * Built over the initial two-tank array: no input indices, one output index pointing at
	 * coldCoolant. rebuildPorts replaces it after any layout change.
	 */
	private OwnedFluidPort coldView = OwnedFluidPort.owned(this, canonicalTanks, NO_INDICES, new int[] {1}, this::tanksChanged);
	private final FluidFlushOutputs flush = new FluidFlushOutputs();
	private final FluidTankNTM[] sending = {coldCoolant};
	/**
	 * Starts at 1 so the divisions in process stay defined before cacheCoolant has run.
	 */
	private long coolantInputBatch = 1L;
	private long coolantOutputBatch = 1L;
	private double coolantEnergy;
	private boolean assembled;
	private boolean structureReadable;
	private double hullTemperature = 20D;
	private double particles;
	private double rotation;
	/**
	 * Kept within 10 to 100, which the targetControl setter and loadAdditional both enforce.
	 */
	private double control = 10D;
	private double targetControl = 10D;
	private int particleCapacity;
	/**
	 * Ranges from 0 to 600; process clamps it at 600 and loadAdditional rejects values outside
	 * this range.
	 */
	private int damage;
	private int page;
	/**
	 * Client-side history of 16 samples per chamber, resized in readSyncUnit when the chamber
	 * count changes.
	 */
	double[] graphs = new double[0];
	long graphTick = Long.MIN_VALUE;
	int graphTimer;
	double previousControl = 10D;
	/**
	 * The client receives the synced control value here, and applyQueuedControl moves it into
	 * control.
	 */
	double queuedControl = 10D;
	public SoundHandle controlSound;
	public SoundHandle turbineSound;
	public int stressSoundTimer;

	public APRCoreBlockEntity(BlockPos position,BlockState state) {
		this(CursedBlockEntities.APR_CORE.get(),position,state);
	}
	public APRCoreBlockEntity(BlockEntityType<?> type,BlockPos position,BlockState state) {
		// Six item slots: 0 and 1 for particles, 2 and 3 for the coolant identifier, 4 and 5 for
		// the chamber identifier.
		super((BlockEntityType)type,position,state,6);
		coolant.bindOwner(this);
		coldCoolant.bindOwner(this);
	}
	/**
	 * Set from outside the class; together with assembled it gates the simulation and powerOutput.
	 */
	void structureReadable(boolean value) {
		structureReadable = value;
	}
	boolean operational() {
		return assembled && structureReadable;
	}
	public int chamberCount() {
		return radii.length;
	}
	public int[] chamberRadii() {
		return radii;
	}
	public Long2ByteMap requiredCells() {
		return requirements;
	}
	public double stressTimer = 300;
	public int radius(int chamber) {
		return radii[chamber];
	}
	/**
	 * Returns a negative value when no chamber has this radius, following Arrays.binarySearch.
	 */
	int chamberIndex(int radius) {
		return Arrays.binarySearch(radii,radius);
	}
	FluidTankNTM[] layoutIdentity() {
		return canonicalTanks;
	}
	public boolean assembled() {
		return assembled;
	}
	public double hullTemperature() {
		return hullTemperature;
	}
	public double blanketTemperature(int chamber) {
		return blanketTemperature[chamber];
	}
	public double particles() {
		return particles;
	}
	public int particleCapacity() {
		return particleCapacity;
	}
	public int damage() {
		return damage;
	}
	public double rotation() {
		return rotation;
	}
	public double control() {
		return control;
	}
	public double previousControl() {
		return previousControl;
	}
	/**
	 * Samples are laid out chamber by chamber, so chamber 2, sample 3 reads index 2*16+3 = 35.
	 */
	public double graph(int chamber,int sample) {
		return graphs[chamber*16+sample];
	}
	/**
	 * Keeps the outgoing value in previousControl so both the old and new control can be read
	 * after each step.
	 */
	void applyQueuedControl() {
		previousControl = control;
		control = queuedControl;
	}
	public double targetControl() {
		return targetControl;
	}
	public int page() {
		return page;
	}
	/**
	 * Reports zero unless the reactor is both assembled and readable.
	 */
	public long powerOutput() {
		return assembled && structureReadable ? APRPhysics.power(rotation,particleCapacity) : 0L;
	}
	public FluidTankNTM chamberInput(int chamber) {
		return chamberTanks[chamber*2];
	}
	public FluidTankNTM chamberOutput(int chamber) {
		return chamberTanks[chamber*2+1];
	}
	OwnedFluidPort chamberView(int chamber) {
		return chamberViews[chamber];
	}
	OwnedFluidPort coldView() {
		return coldView;
	}

	/**
	 * Retires the old ports before building new ones over a fresh canonical array. Chamber i's
	 * view takes input from its own input tank (2+2i) and from the main coolant (0), and outputs
	 * to 3+2i; chamber 0 therefore gets inputs {2,0} and output {3}. The flush cache is
	 * invalidated so its lanes are declared again.
	 */
	private void rebuildPorts() {
		for (OwnedFluidPort port : chamberViews)
			port.retire();
		coldView.retire();
		canonicalTanks = new FluidTankNTM[chamberTanks.length+2];
		canonicalTanks[0] = coolant;
		canonicalTanks[1] = coldCoolant;
		System.arraycopy(chamberTanks,0,canonicalTanks,2,chamberTanks.length);
		chamberViews = new OwnedFluidPort[radii.length];
		for (int i = 0; i < radii.length; i++) {
			chamberViews[i] = OwnedFluidPort.owned(this,canonicalTanks,new int[] {
					2 + i * 2,0
			},new int[] {
					3 + i * 2
			},this::tanksChanged);
		}
		coldView = OwnedFluidPort.owned(this,canonicalTanks,NO_INDICES,new int[] {1},this::tanksChanged);
		flush.invalidate();
	}
	/**
	 * Refused while assembled; an unchanged layout counts as success. The new layout must still
	 * hold the current particles, coolant and cold coolant, and every dropped radius must have
	 * empty tanks and a blanket at or below 100. Chambers whose radius survives keep their tanks
	 * and temperature; new ones start empty at 20. addExact and multiplyExact throw
	 * ArithmeticException on overflow instead of wrapping.
	 */
	public boolean configure(int[] requested) {
		if (assembled)
			return false;
		int[] replacement = APRPhysics.radii(requested);
		if (Arrays.equals(radii,replacement))
			return true;
		int capacity = 0;
		for (int radius : replacement)
			capacity = Math.addExact(capacity,APRPhysics.capacity(radius));
		// particleCapacity becomes capacity/10, so a total capacity of 50000 accepts at most 5000
		// particles.
		if (particles > capacity/10D || coolant.getFill() > capacity)
			return false;
		// A coolant tank with no type is sized as if it held oxygen gas, the same type it receives
		// further down.
		APRCoolingPath.Result cooling = APRCoolingPath.coolant(coolant.getTankType() == null ? CursedFluids.oxygenGas() : coolant.getTankType());
		// Cold capacity scales by the output/input batch ratio; for example capacity 1000 with
		// input batch 2 and output batch 1 gives 500.
		int outputCapacity = Math.toIntExact(Math.multiplyExact(capacity,cooling.outputBatch())/cooling.inputBatch());
		if (coldCoolant.getFill() > outputCapacity)
			return false;
		for (int i = 0; i < radii.length; i++)
			if (Arrays.binarySearch(replacement,radii[i]) < 0 && (chamberInput(i).getFill() > 0 || chamberOutput(i).getFill() > 0 || blanketTemperature[i] > 100D))
				return false;
		// Port cells of the old layout are gathered before APRRequirements.rebuild replaces the
		// map, so ports that disappear are still notified.
		LongOpenHashSet contacts = new LongOpenHashSet();
		for (Long2ByteMap.Entry entry : requirements.long2ByteEntrySet())
			if (entry.getByteValue() == 0)
				contacts.add(entry.getLongKey());
		FluidTankNTM[] tanks = new FluidTankNTM[replacement.length*2];
		double[] temperatures = new double[replacement.length];
		for (int i = 0; i < replacement.length; i++) {
			int previous = Arrays.binarySearch(radii,replacement[i]);
			if (previous >= 0) {
				tanks[i*2] = chamberInput(previous);
				tanks[i*2+1] = chamberOutput(previous);
				temperatures[i] = blanketTemperature[previous];
			} else {
				tanks[i*2] = new FluidTankNTM(APRPhysics.capacity(replacement[i]));
				tanks[i*2+1] = new FluidTankNTM(APRPhysics.capacity(replacement[i]));
				tanks[i*2].bindOwner(this);
				tanks[i*2+1].bindOwner(this);
				temperatures[i] = 20D;
			}
		}
		radii = replacement;
		chamberTanks = tanks;
		blanketTemperature = temperatures;
		particleCapacity = capacity/10;
		chamberInputBatch = new long[radii.length];
		chamberOutputBatch = new long[radii.length];
		chamberEnergy = new double[radii.length];
		coolant.changeTankSize(capacity);
		coldCoolant.changeTankSize(outputCapacity);
		if (coolant.getTankType() == null) {
			coolant.setTankType(CursedFluids.oxygenGas());
			coldCoolant.setTankType(cooling.output());
		}
		cacheCoolant(cooling);
		for (int i = 0; i < radii.length; i++)
			cacheChamber(i);
		rebuildPorts();
		// Clamps the page into the new range: page 3 with two chambers becomes 1, and with no
		// chambers it becomes 0.
		page = Math.min(page,Math.max(0,radii.length-1));
		APRRequirements.rebuild(requirements,radii);
		changed(1L | STATE_MASK | TANK_MASK);
		notifyFluidLayout(contacts);
		return true;
	}
	/**
	 * Server only. Port block entities get the new layout first, then cached capabilities are
	 * invalidated at the core and across its footprint, and finally every old and new port cell is
	 * notified.
	 */
	private void notifyFluidLayout(LongOpenHashSet contacts) {
		if (!(level instanceof ServerLevel server))
			return;
		// Old port cells were collected before the layout changed; add the new ones as well.
		for (Long2ByteMap.Entry entry : requirements.long2ByteEntrySet())
			if (entry.getByteValue() == 0) contacts.add(entry.getLongKey());
		for (long offset : contacts) {
			BlockPos position = worldPosition.offset(BlockPos.of(offset));
			// Only cells for which a chunk is returned are published to.
			LevelChunk chunk = MultiblockCoreBlock.readableChunk(server,position.getX(),position.getZ());
			if (chunk != null && chunk.getBlockEntity(position) instanceof APRFluidIOBlockEntity port)
				port.publishLayout(this);
		}
		// Invalidate cached capabilities across the whole footprint, not only the port cells.
		Caps.invalidateCaps(server,worldPosition);
		BlockState state = getBlockState();
		((APRCoreBlock)state.getBlock()).footprint(state.getValue(MultiblockCoreBlock.FACING)).visit(worldPosition,position -> Caps.invalidateCaps(server,position));
		for (long offset : contacts)
			MultiblockCoreBlock.notifyCell(server,worldPosition.offset(BlockPos.of(offset)));
	}
	/**
	 * Throws IllegalArgumentException for NaN, infinity or values outside 10 to 100; a sync is
	 * flagged only when the value actually changes.
	 */
	public void targetControl(double value) {
		if (!Double.isFinite(value) || value < 10D || value > 100D)
			throw new IllegalArgumentException("Invalid APR control "+value);
		if (targetControl != value) {
			targetControl = value;
			changed(STATE_MASK);
		}
	}
	public void page(int value) {
		if (value < 0 || value >= radii.length)
			throw new IllegalArgumentException("Invalid APR chamber page "+value);
		if (page != value) {
			page = value;
			changed(STATE_MASK);
		}
	}
	/**
	 * Marks the entity as changed and flags the sync units in mask.
	 */
	private void changed(long mask) {
		markChanged();
		syncUnitsChanged(-1,mask);
	}
	/**
	 * Passed to every OwnedFluidPort, so a transfer through any port resends the tank unit.
	 */
	void tanksChanged() {
		changed(TANK_MASK);
	}

	private void cacheCoolant(APRCoolingPath.Result path) {
		coolantInputBatch = path.inputBatch();
		coolantOutputBatch = path.outputBatch();
		coolantEnergy = path.energy();
	}
	/**
	 * A fluid without a chamber path caches zeros, which makes process skip that chamber.
	 */
	private void cacheChamber(int chamber) {
		APRCoolingPath.Result path = APRCoolingPath.chamber(chamberInput(chamber).getTankType());
		chamberInputBatch[chamber] = path == null ? 0L : path.inputBatch();
		chamberOutputBatch[chamber] = path == null ? 0L : path.outputBatch();
		chamberEnergy[chamber] = path == null ? 0D : path.energy();
	}
	/**
	 * Returns false when the fluid has no coolant path or is already selected. On success the cold
	 * tank takes the path's output type and is resized to the main capacity times outputBatch over
	 * inputBatch; the change is refused if the current cold fill would not fit.
	 */
	private boolean selectCoolant(Fluid selected) {
		APRCoolingPath.Result path = APRCoolingPath.coolant(NTMFluidProperties.kindOf(selected));
		if (path == null || coolant.getDeclaredFluid() == selected) return false;
		// Occupied tanks refuse the change instead of discarding their contents.
		if ((coolant.getFill() > 0 && coolant.getFluid() != selected) || (coldCoolant.getFill() > 0 && coldCoolant.getTankType() != path.output())) return false;
		int capacity = Math.toIntExact(Math.multiplyExact(coolant.getMaxFill(),path.outputBatch())/path.inputBatch());
		if (coldCoolant.getFill() > capacity) return false;
		coolant.setTankTypeByIdentifier(selected);
		coldCoolant.setTankType(path.output());
		coldCoolant.changeTankSize(capacity);
		cacheCoolant(path);
		changed(TANK_MASK);
		return true;
	}
	/**
	 * Follows the same rules as selectCoolant but resizes nothing, since a chamber's input and
	 * output tanks share one capacity.
	 */
	private boolean selectChamber(int chamber,Fluid selected) {
		APRCoolingPath.Result path = APRCoolingPath.chamber(NTMFluidProperties.kindOf(selected));
		FluidTankNTM input = chamberInput(chamber);
		FluidTankNTM output = chamberOutput(chamber);
		if (path == null || input.getDeclaredFluid() == selected) return false;
		if ((input.getFill() > 0 && input.getFluid() != selected) || (output.getFill() > 0 && output.getTankType() != path.output())) return false;
		input.setTankTypeByIdentifier(selected);
		output.setTankType(path.output());
		cacheChamber(chamber);
		changed(TANK_MASK);
		return true;
	}
	/**
	 * Works only with an identifier in the input slot and an empty output slot. After a successful
	 * selection one copy moves to the output slot. The main coolant uses slots 2 and 3; the
	 * chamber on the current page uses slots 4 and 5. The ServerLevel cast relies on being called
	 * from tickServer.
	 */
	private void consumeIdentifier(int input,int output,boolean main) {
		ItemStack stack = getItem(input);
		if (!(stack.getItem() instanceof FluidIdentifierItem) || !getItem(output).isEmpty()) return;
		FluidIdentifierData data = stack.getOrDefault(ModDataComponents.FLUID_IDENTIFIER.get(),FluidIdentifierData.EMPTY);
		Fluid selected = data.primary();
		if (main ? !selectCoolant(selected) : !selectChamber(page,selected)) return;
		// Refresh the fluid graphs around every port cell so neighbours pick up the new fluid type.
		forEachPortCell(position -> PhysicalGraph.refreshAround((ServerLevel)level,position));
		setItem(output,stack.copyWithCount(1));
		stack.shrink(1);
		setChanged();
	}
	/**
	 * Each absorption item in slot 0 adds 1000 particles. It needs at least 1000 free capacity,
	 * and slot 1 must be empty or a non-full stack of empty particle items, which grows by one.
	 */
	private void admitParticle() {
		ItemStack input = getItem(0);
		ItemStack output = getItem(1);
		if (!input.is(CursedItems.PARTICLE_ABSORPTION.get()) || particleCapacity-particles < 1000D)
			return;
		if (!output.isEmpty() && (!output.is(ModItems.PARTICLE_EMPTY.get()) || output.getCount() >= output.getMaxStackSize()))
			return;
		input.shrink(1);
		setItem(1,new ItemStack(ModItems.PARTICLE_EMPTY.get(),output.getCount()+1));
		particles += 1000D;
		changed(STATE_MASK);
	}
	/**
	 * Refused while slot 0 holds anything or any blanket is above 100. The first 36 player
	 * inventory slots are scanned, and each empty particle costs 1000 stored particles; with 2500
	 * particles and five empties, two are traded and 500 particles remain.
	 */
	public int exportParticles(Player player) {
		if (!getItem(0).isEmpty()) return 0;
		for (double temperature : blanketTemperature)
			if (temperature > 100D) return 0;
		int count = 0;
		for (int slot = 0; slot < 36 && particles >= 1000D; slot++) {
			ItemStack stack = player.getInventory().getItem(slot);
			// Each empty particle item is traded for a filled absorption particle; overflow goes through placeItemBackInInventory.
			while (stack.is(ModItems.PARTICLE_EMPTY.get()) && !stack.isEmpty() && particles >= 1000D) {
				stack.shrink(1);
				particles -= 1000D;
				count++;
				if (stack.isEmpty()) player.getInventory().setItem(slot,ItemStack.EMPTY);
				player.getInventory().placeItemBackInInventory(new ItemStack(CursedItems.PARTICLE_ABSORPTION.get()),Prediction.SERVER_ONLY);
			}
		}
		if (count > 0) {
			changed(STATE_MASK);
			player.getInventory().setChanged();
			player.containerMenu.broadcastChanges();
		}
		return count;
	}
	@Override
	public void tickClient() {
		APRClientGraphs.tick(this);
		APRClientEffects.tick(this);
	}
	/**
	 * Client effects are stopped before the entity is removed.
	 */
	@Override
	public void setRemoved() {
		if (level != null && level.isClientSide())
			APRClientEffects.stop(this);
		super.setRemoved();
	}

	/**
	 * Particle intake and the coolant identifier run every tick, while the chamber identifier and
	 * the simulation need an operational reactor. An assembled reactor whose structure is
	 * unreadable neither simulates nor cools.
	 */
	public void tickServer() {
		admitParticle();
		consumeIdentifier(2,3,true);
		if (assembled && structureReadable) {
			consumeIdentifier(4,5,false);
			process();
		} else if (!assembled) coolDisassembled();
		flush.provide((ServerLevel)level,this);
		networkPackNTTracking();
	}
	/**
	 * highest starts at 20, so the hull target computed here never falls below 20. Rotation is
	 * forced to 0, and a sync is flagged only when something changed.
	 */
	private void coolDisassembled() {
		// Blankets keep cooling while disassembled and the hull follows the hottest one.
		boolean cooled = false;
		double highest = 20D;
		for (int i = 0; i < radii.length; i++) {
			double before = blanketTemperature[i];
			blanketTemperature[i] = APRPhysics.blanketAfterTick(before);
			cooled |= before != blanketTemperature[i];
			highest = Math.max(highest,blanketTemperature[i]);
		}
		double before = hullTemperature;
		hullTemperature = APRPhysics.hullAfterBlankets(hullTemperature,highest);
		if (cooled || before != hullTemperature || rotation != 0D) {
			rotation = 0D;
			changed(STATE_MASK);
		}
	}
	/**
	 * Each tick moves control toward its target, lets the hull follow the hottest blanket,
	 * converts main coolant, spins down the rotation, converts chamber fluids, then updates damage
	 * and checks for failure. The previous values are kept so STATE_MASK is flagged only when one
	 * of them changed.
	 */
	private void process() {
		double previousControl = control;
		double previousHull = hullTemperature;
		double previousRotation = rotation;
		int previousDamage = damage;
		control = APRPhysics.controlAfterTick(control,targetControl);
		double highest = 0D;
		for (double value : blanketTemperature) highest = Math.max(highest,value);
		hullTemperature = APRPhysics.hullAfterBlankets(hullTemperature,highest);
		// Coolant throughput is limited by particle availability, the control setting and free cold coolant space.
		int demand = (int)(APRPhysics.availableParticleFraction(coolant.getFill(),particles,particleCapacity)/20D*(control/100D));
		long cycles = Math.min(demand/coolantInputBatch,(coldCoolant.getMaxFill()-coldCoolant.getFill())/coolantOutputBatch);
		if (cycles > 0L) {
			int consumed = Math.toIntExact(cycles*coolantInputBatch);
			int produced = Math.toIntExact(cycles*coolantOutputBatch);
			coolant.setFill(coolant.getFill()-consumed);
			coldCoolant.setFill(coldCoolant.getFill()+produced);
			hullTemperature = APRPhysics.hullAfterCoolant(hullTemperature,consumed,coolant.getMaxFill());
			double energy = APRPhysics.energyFor(coolantEnergy,consumed);
			if (energy > 0D) {
				rotation = APRPhysics.rotationAfterEnergy(rotation,particleCapacity,energy);
				for (int i = 0; i < radii.length; i++)
					blanketTemperature[i] = APRPhysics.blanketAfterEnergy(blanketTemperature[i],energy);
			}
			changed(TANK_MASK);
		}
		rotation = APRPhysics.rotationAfterTick(rotation,particleCapacity);
		// A tick is damaging when rotation exceeds 110 or, in the loop below, any blanket exceeds
		// 8192.
		boolean damaging = rotation > 110D;
		boolean blanketsChanged = false;
		double highestAfter = 0D;
		for (int i = 0; i < radii.length; i++) {
			double previous = blanketTemperature[i];
			FluidTankNTM input = chamberInput(i);
			FluidTankNTM output = chamberOutput(i);
			long in = chamberInputBatch[i];
			long out = chamberOutputBatch[i];
			// A zero input batch (no path) skips the chamber and avoids the division. Unlike the
			// main coolant, this throughput is not scaled by /20 or by control.
			long batches = in == 0L ? 0L : Math.min(APRPhysics.availableParticleFraction(input.getFill(),particles,particleCapacity)/in,(output.getMaxFill()-output.getFill())/out);
			if (batches > 0L) {
				int consumed = Math.toIntExact(batches*in);
				int produced = Math.toIntExact(batches*out);
				input.setFill(input.getFill()-consumed);
				output.setFill(output.getFill()+produced);
				double energy = APRPhysics.energyFor(chamberEnergy[i],consumed);
				if (energy > 0D) {
					rotation = APRPhysics.rotationAfterEnergy(rotation,particleCapacity,energy);
					blanketTemperature[i] = APRPhysics.blanketAfterEnergy(blanketTemperature[i],energy);
				}
				changed(TANK_MASK);
			}
			blanketTemperature[i] = APRPhysics.blanketAfterTick(blanketTemperature[i]);
			highestAfter = Math.max(highestAfter,blanketTemperature[i]);
			damaging |= blanketTemperature[i] > 8192D;
			blanketsChanged |= previous != blanketTemperature[i];
		}
		// Damage rises by one per damaging tick. Past 600 it is held at 600, and every tick each
		// blanket above 8192 explodes. The assembled check ends the loop once anything during it
		// disassembles the reactor.
		if (damaging) {
			if (++damage > 600) {
				damage = 600;
				// Each overheated blanket explodes at a random point on its ring.
				for (int i = 0; i < radii.length && assembled; i++) {
					if (blanketTemperature[i] > 8192D) {
						double angle = Math.toRadians(level.getRandom().nextDouble()*360D);
						level.explode(null,worldPosition.getX()+0.5D-Math.sin(angle)*radii[i],worldPosition.getY()+0.5D,worldPosition.getZ()+0.5D-Math.cos(angle)*radii[i],8F,true,Level.ExplosionInteraction.BLOCK);
					}
				}
				if (rotation > 110D) disassemble(worldPosition);
			}
		} else if (highestAfter < 500D) damage = Math.max(damage-1,0);
		if (hullTemperature > 1538D) disassemble(worldPosition);
		if (previousControl != control || previousHull != hullTemperature || previousRotation != rotation || previousDamage != damage || blanketsChanged) changed(STATE_MASK);
	}

	/**
	 * Does nothing unless assembled on a server. The broken cell's role is looked up by its offset
	 * from the core. A break counts as destructive for roles 0 or 2, any accumulated damage, or an
	 * overheated hull; otherwise, or with no stored particles, the reactor just detaches.
	 */
	public void disassemble(BlockPos broken) {
		if (!assembled || !(level instanceof ServerLevel server)) return;
		assembled = false;
		rotation = 0D;
		APRAssembly.detach(this);
		changed(STATE_MASK);
		byte role = requirements.get(BlockPos.asLong(broken.getX()-worldPosition.getX(),broken.getY()-worldPosition.getY(),broken.getZ()-worldPosition.getZ()));
		boolean destructive = role == 0 || role == 2 || damage > 0 || hullTemperature > 1538D;
		if (!destructive || particles <= 0D) return;
		// Only cells in chunks that report a loaded state are considered. Each qualifying cell has
		// an even chance to turn into plain hull, and the blanket item drops only if setBlock
		// succeeded.
		if (hullTemperature > 1538D) {
			// On a hull breach, support, hull and fluid port cells may collapse into plain hull and drop blanket material.
			for (Long2ByteMap.Entry entry : requirements.long2ByteEntrySet()) {
				if (entry.getByteValue() == 0 || entry.getByteValue() == 2) {
					BlockPos cell = worldPosition.offset(BlockPos.of(entry.getLongKey()));
					BlockState present = ChunkUtil.blockStateIfLoaded(server,cell);
					if (present == null) continue;
					boolean component = present.getBlock() instanceof APRComponentBlock
							&& (present.getValue(APRComponentBlock.TYPE) == APRComponentBlock.Type.SUPPORT
							|| present.getValue(APRComponentBlock.TYPE) == APRComponentBlock.Type.HULL_ASSEMBLED);
					if ((component || (entry.getByteValue() == 0 && present.getBlock() instanceof APRFluidIOBlock)) && server.getRandom().nextBoolean()
							&& server.setBlock(cell,APRComponentContent.state(APRComponentBlock.Type.HULL),3))
						Containers.dropItemStack(server,cell.getX()+0.5D,cell.getY()+0.5D,cell.getZ()+0.5D,new ItemStack(CursedItems.BLANKET_MYSTICITE.get()));
				}
			}
		}
		// The explosion radius grows with the stored particles.
		double radius = 22D+(particles-30_000D)/600D/5D;
		server.playSound(null,broken,ModSounds.RBMK_EXPLOSION.get(),SoundSource.BLOCKS,100F,1F);
		EndothermicExplosion.detonate(server,broken.getX()+0.5D,broken.getY(),broken.getZ()+0.5D,radius);
		APRFailure.trigger(server,broken);
		particles = 0D;
		changed(STATE_MASK);
	}

	/**
	 * Already assembled counts as success. With no chambers, or when validation fails, nothing
	 * changes; on success the page resets to 0.
	 */
	public boolean assemble() {
		if (assembled) return true;
		if (radii.length == 0 || !APRAssembly.validateAndBind(this)) return false;
		assembled = true;
		page = 0;
		APRAssembly.attach(this);
		changed(STATE_MASK);
		return true;
	}
	@Override
	public void onGraphLoad(ServerLevel server) {
		if (assembled) APRAssembly.attach(this);
	}
	public void onGraphDetach(ServerLevel server) {
		APRAssembly.detach(this);
	}
	/**
	 * Disassembles first so detach and any failure run while the ports still exist, then retires
	 * the ports and notifies the port cells.
	 */
	@Override
	public void preRemoveSideEffects(BlockPos position,BlockState state) {
		disassemble(position);
		retireViews();
		super.preRemoveSideEffects(position,state);
	}
	private void retireViews() {
		if (!(level instanceof ServerLevel server)) return;
		for (OwnedFluidPort view : chamberViews)
			view.retire();
		coldView.retire();
		forEachPortCell(position -> MultiblockCoreBlock.notifyCell(server,position));
	}
	private void forEachPortCell(Consumer<BlockPos> visitor) {
		for (Long2ByteMap.Entry entry : requirements.long2ByteEntrySet())
			if (entry.getByteValue() == 0)
				visitor.accept(worldPosition.offset(BlockPos.of(entry.getLongKey())));
	}

	/**
	 * Ignores the cell and the side and returns the same cold coolant view for any query.
	 */
	@Override
	public OwnedFluidPort ownedFluidAccess(BlockPos cell,@Nullable Direction side) {
		// The core itself only exposes the cold coolant output.
		return coldView;
	}
	public void declareFlush(FlushLanes lanes) {
		// Cold coolant is pushed through coldView into the block two above the core, entering
		// through that block's bottom face.
		lanes.add(coldView,coldCoolant,(server,position,out) -> out.contact(position.above(2),Direction.DOWN));
	}

	public int tankCount() {
		return canonicalTanks.length;
	}
	public FluidTankNTM tank(int index) {
		return canonicalTanks[index];
	}
	@Override
	public FluidTankNTM[] getSendingTanks() {
		return sending;
	}
	public int[] getSlotsForFace(Direction side) {
		return SLOTS;
	}
	@Override
	public boolean canPlaceItem(int slot,ItemStack stack) {
		return slot >= 0 && slot < 6 && slot % 2 == 0 && Platform.canFitInsideContainerItems(stack);
	}
	public boolean canTakeItemThroughFace(int slot,ItemStack stack,Direction side) {
		return slot % 2 == 1;
	}
	/**
	 * Each chamber is saved as a child named chamber0, chamber1 and so on, in radius order;
	 * loadAdditional reads them back under the same names.
	 */
	@Override
	protected void saveAdditional(ValueOutput out) {
		super.saveAdditional(out);
		out.putIntArray("radii",radii);
		out.putBoolean("assembled",assembled);
		out.putDouble("particles",particles);
		out.putDouble("hull",hullTemperature);
		out.putDouble("rotation",rotation);
		out.putDouble("control",control);
		out.putDouble("target_control",targetControl);
		out.putInt("damage",damage);
		out.putInt("page",page);
		coolant.serialize(out.child("coolant"));
		coldCoolant.serialize(out.child("cold_coolant"));
		for (int i = 0; i < radii.length; i++) {
			ValueOutput child = out.child("chamber"+i);
			chamberInput(i).serialize(child.child("input"));
			chamberOutput(i).serialize(child.child("output"));
			child.putDouble("temperature",blanketTemperature[i]);
		}
	}
	/**
	 * Rebuilds the chamber tanks at the sizes implied by the saved radii, overlays the saved
	 * contents, then checks them. Any mismatch or out-of-range value throws
	 * IllegalArgumentException. With no chambers the main coolant check is skipped. Requirements
	 * are rebuilt before the ports, which read radii and chamberTanks.
	 */
	@Override
	protected void loadAdditional(ValueInput in) {
		super.loadAdditional(in);
		radii = APRPhysics.radii(in.getIntArray("radii").orElseGet(() -> new int[0]));
		int capacity = 0;
		chamberTanks = new FluidTankNTM[radii.length*2];
		blanketTemperature = new double[radii.length];
		chamberInputBatch = new long[radii.length];
		chamberOutputBatch = new long[radii.length];
		chamberEnergy = new double[radii.length];
		for (int i = 0; i < radii.length; i++) {
			int size = APRPhysics.capacity(radii[i]);
			capacity = Math.addExact(capacity,size);
			FluidTankNTM input = new FluidTankNTM(size);
			FluidTankNTM output = new FluidTankNTM(size);
			chamberTanks[i*2] = input;
			chamberTanks[i*2+1] = output;
			blanketTemperature[i] = 20D;
			Optional<ValueInput> saved = in.child("chamber"+i);
			if (saved.isPresent()) {
				ValueInput child = saved.get();
				child.child("input").ifPresent(input::deserialize);
				child.child("output").ifPresent(output::deserialize);
				blanketTemperature[i] = child.getDoubleOr("temperature",20D);
			}
			// A saved tank whose capacity differs from the one its radius implies is rejected.
			if (input.getMaxFill() != size || output.getMaxFill() != size || !Double.isFinite(blanketTemperature[i]) || blanketTemperature[i] < 20D)
				throw new IllegalArgumentException("Invalid saved APR chamber "+i);
			input.bindOwner(this);
			output.bindOwner(this);
			cacheChamber(i);
		}
		particleCapacity = capacity/10;
		coolant.changeTankSize(capacity);
		in.child("coolant").ifPresent(coolant::deserialize);
		in.child("cold_coolant").ifPresent(coldCoolant::deserialize);
		APRCoolingPath.Result path = APRCoolingPath.coolant(coolant.getTankType());
		// The main coolant must match the summed chamber capacity, and the cold tank must carry
		// the path's output type at the scaled capacity computed in configure.
		if (capacity > 0 && (path == null || coolant.getMaxFill() != capacity || coldCoolant.getTankType() != path.output() || coldCoolant.getMaxFill() != Math.toIntExact(Math.multiplyExact(capacity,path.outputBatch())/path.inputBatch())))
			throw new IllegalArgumentException("Invalid saved APR main coolant");
		if (path != null) cacheCoolant(path);
		particles = in.getDoubleOr("particles",0D);
		hullTemperature = in.getDoubleOr("hull",20D);
		rotation = in.getDoubleOr("rotation",0D);
		control = in.getDoubleOr("control",10D);
		targetControl = in.getDoubleOr("target_control",10D);
		damage = in.getIntOr("damage",0);
		page = in.getIntOr("page",0);
		if (!Double.isFinite(particles) || particles < 0D || particles > particleCapacity || !Double.isFinite(hullTemperature) || hullTemperature < 20D || !Double.isFinite(rotation) || rotation < 0D
				|| !Double.isFinite(control) || control < 10D || control > 100D || !Double.isFinite(targetControl) || targetControl < 10D || targetControl > 100D || damage < 0 || damage > 600
				|| page < 0 || page >= Math.max(1,radii.length))
			throw new IllegalArgumentException("Invalid saved APR reactor state");
		// Both start at the loaded control so the first applyQueuedControl sees no change.
		queuedControl = control;
		previousControl = control;
		assembled = in.getBooleanOr("assembled",false);
		if (assembled && radii.length == 0) throw new IllegalArgumentException("Assembled APR has no chambers");
		APRRequirements.rebuild(requirements,radii);
		rebuildPorts();
	}
	protected Component getDefaultName() {
		return Component.translatable("container.apr");
	}
	public Component getDisplayName() {
		return getName();
	}
	protected boolean syncName() {
		return true;
	}
	/**
	 * An unassembled reactor opens the configuration screen; an assembled one opens the operating
	 * screen.
	 */
	public AbstractContainerMenu createMenu(int id,Inventory inventory,Player player) {
		// An unassembled reactor opens the configuration screen instead of the operating one.
		return assembled ? new APRMainMenu(id,inventory,this) : new APRConfigurationMenu(id,inventory,this);
	}

	@Override
	public long syncUnitMask() {
		return super.syncUnitMask() | 1L | STATE_MASK | TANK_MASK;
	}
	/**
	 * Unit 0 writes the chamber count and each radius as single bytes. Units 1 and 2 must keep
	 * exactly the field and tank order that readSyncUnit reads back.
	 */
	@Override
	public void writeSyncUnit(int unit,ByteBuf out) {
		switch (unit) {
			case 0 -> {
				out.writeByte(radii.length);
				for (int radius : radii)
					out.writeByte(radius);
			}
			case 1 -> {
				out.writeBoolean(assembled);
				out.writeDouble(particles);
				out.writeDouble(hullTemperature);
				out.writeDouble(rotation);
				out.writeDouble(control);
				out.writeDouble(targetControl);
				out.writeInt(damage);
				out.writeInt(page);
				for (double value : blanketTemperature)
					out.writeDouble(value);
			}
			case 2 -> {
				coolant.packetSerialize(out);
				coldCoolant.packetSerialize(out);
				for (FluidTankNTM tank : chamberTanks)
					tank.packetSerialize(out);
			}
			default -> super.writeSyncUnit(unit,out);
		}
	}
	/**
	 * Unit 0 rebuilds the client-side arrays with fresh, unbound tanks and recomputes
	 * particleCapacity and requirements locally. Unit 1 reads one blanket value per current
	 * radius, so its length depends on the last unit 0. Control lands in queuedControl until
	 * applyQueuedControl runs.
	 */
	@Override
	public void readSyncUnit(int unit,ByteBuf in) {
		switch (unit) {
			case 0 -> {
				int count = in.readUnsignedByte();
				// More than seven chambers are rejected.
				if (count > 7) throw new IllegalArgumentException("Too many APR chambers");
				int[] values = new int[count];
				for (int i = 0; i < count; i++) values[i] = in.readUnsignedByte();
				radii = APRPhysics.radii(values);
				chamberTanks = new FluidTankNTM[count*2];
				blanketTemperature = new double[count];
				particleCapacity = 0;
				if (graphs.length != count*16) graphs = new double[count*16];
				for (int i = 0; i < count; i++) {
					int capacity = APRPhysics.capacity(radii[i]);
					particleCapacity += capacity/10;
					chamberTanks[i*2] = new FluidTankNTM(capacity);
					chamberTanks[i*2+1] = new FluidTankNTM(capacity);
				}
				// The requirement map is not synced; rebuild it locally from the radii.
				APRRequirements.rebuild(requirements,radii);
			}
			case 1 -> {
				assembled = in.readBoolean();
				particles = in.readDouble();
				hullTemperature = in.readDouble();
				rotation = in.readDouble();
				queuedControl = in.readDouble();
				targetControl = in.readDouble();
				damage = in.readInt();
				page = in.readInt();
				for (int i = 0; i < radii.length; i++) blanketTemperature[i] = in.readDouble();
			}
			case 2 -> {
				coolant.packetDeserialize(in);
				coldCoolant.packetDeserialize(in);
				for (FluidTankNTM tank : chamberTanks) tank.packetDeserialize(in);
			}
			default -> super.readSyncUnit(unit,in);
		}
	}
}

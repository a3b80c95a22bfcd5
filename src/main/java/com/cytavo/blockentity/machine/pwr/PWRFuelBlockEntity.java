/*
 * Runs one cell of a vertical reactor fuel column. The active cell is the unstacked one. Only the
 * active cell exposes the one-slot inventory, runs the server simulation and registers as a
 * control endpoint. Stacked cells pass any fuel they hold up to the active cell through handoff.
 * Every fuel change goes through setLocal or detachLocal into fuelChanged, which marks sync unit 1
 * (height plus fuel stack). While a transfer transaction is open, fuel writes go through
 * PWRFuelTransfer without syncing, and commitFuelGeneration runs after the final commit.
 */
package com.cytavo.blockentity.machine.pwr;

import com.hbm.blockentity.AudioLoop;
import com.hbm.handler.radiation.RadiationSystemNT;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.platform.Caps;
import com.hbm.platform.Platform;
import com.hbm.sound.SoundHandle;
import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.machine.pwr.PWRColumnBlock;
import com.cytavo.control.ControlEventSystem;
import com.cytavo.control.ControlProvider;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.items.machine.CytavoFuelItem;
import com.cytavo.items.machine.CytavoFuelState;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public final class PWRFuelBlockEntity extends PWRComponentBlockEntity implements PWRFuelHost, WorldlyContainer, ControlProvider, AudioLoop {
	/**
	 * getSlotsForFace returns SLOT when this cell's inventory is readable and NO_SLOTS when it is
	 * not, so a stacked cell shows no slots to automation.
	 */
	private static final int[] SLOT = {0};
	private static final int[] NO_SLOTS = new int[0];

	/**
	 * Must be replaced before createAudioLoop is called; until then that call throws
	 * IllegalStateException.
	 */
	public static Function<PWRFuelBlockEntity, SoundHandle> CLIENT_AUDIO =
		entity -> {
			throw new IllegalStateException(
					"PWR fuel client audio factory not installed"
			);
		};

	private ItemStack fuel = ItemStack.EMPTY;
	/**
	 * Set by refreshColumn, or lazily by tickClient on the client; stays null until one of them
	 * runs.
	 */
	private @Nullable BlockPos fuelTop;
	/**
	 * Cached between ticks and rebuilt only when neutronDirty is set or the map is still null.
	 */
	private PWRNeutronMap.@Nullable Result neutronMap;
	private int height = 1;
	/**
	 * Starts at 0, so the rod gets no channel cooling until diagnosed computes a value.
	 */
	private float channelScale;
	private float exchangerScale = 1F;
	private boolean neutronDirty = true;
	/**
	 * Holds the last active flag seen on the server, so refreshColumn can tell when control
	 * registration or capabilities need updating.
	 */
	private boolean endpointActive;
	private boolean failureInProgress;
	/**
	 * Set when a fuel item enters an empty slot inside an open transaction; commitFuelGeneration
	 * reads it and clears it.
	 */
	private boolean pendingFuelGeneration;
	private final PWRFuelTransfer itemTransfer = new PWRFuelTransfer(this);
	private SoundHandle hbm$audio;

	public PWRFuelBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
		this.endpointActive = !state.getValue(PWRColumnBlock.STACKED);
	}

	public boolean active() {
		return !getBlockState().getValue(PWRColumnBlock.STACKED);
	}

	public int height() {
		return height;
	}

	@Override
	public ItemStack pwrFuel() {
		return fuel;
	}

	@Override
	public SoundHandle createAudioLoop() {
		return CLIENT_AUDIO.apply(this);
	}

	@Override
	public boolean controlEndpointActive() {
		return endpointActive;
	}

	/**
	 * Does nothing if the chunk is not loaded. On the server, capabilities at this position are
	 * invalidated only when the active flag or the top position changed, and the control
	 * registration is brought in line with the new state.
	 */
	private void refreshColumn() {
		BlockState state = ChunkUtil.blockStateIfLoaded(level, worldPosition);
		if (state == null)
			return;
		this.setBlockState(state);
		BlockPos previousTop = fuelTop;
		boolean previousActive = endpointActive;
		fuelTop = ((PWRColumnBlock)state.getBlock()).top(level, worldPosition);
		if (level instanceof ServerLevel) {
			endpointActive = !state.getValue(PWRColumnBlock.STACKED);
			if (previousActive != endpointActive || !Objects.equals(previousTop, fuelTop))
				Caps.invalidateCaps(level, worldPosition);
			ControlEventSystem system = ControlEventSystem.get(level);
			if (endpointActive)
				system.addControllable(this);
			else
				system.removeControllable(this);
		}
	}

	/**
	 * Order matters: refreshColumn updates the active state and top before handoff decides whether
	 * this cell still holds fuel of its own.
	 */
	@Override public void geometryChanged() {
		super.geometryChanged();
		neutronDirty = true;
		refreshColumn();
		handoff();
	}

	/**
	 * The neutron map is rebuilt only for changes that carry the NEUTRONS role bit.
	 */
	@Override public void pwrGeometryChanged(BlockPos owner, int bits) {
		if ((bits&PWRGeometryIndex.Role.NEUTRONS.bit()) != 0)
			neutronDirty = true;
		super.pwrGeometryChanged(owner,bits);
	}

	@Override public void pwrResidencyChanged(ChunkPos chunk,int bits) {
		if ((bits&PWRGeometryIndex.Role.NEUTRONS.bit())!=0)
			neutronDirty = true;
		super.pwrResidencyChanged(chunk,bits);
	}

	/**
	 * When this cell is the top of a column of height 3, it also refreshes below(1) and below(2),
	 * so lower cells that loaded earlier pick up the new top and pass their fuel to it.
	 */
	@Override public void loaded() {
		refreshColumn();
		super.loaded();
		handoff();
		if (active()) {
			int cells = ((PWRColumnBlock)this.getBlockState().getBlock()).height(level, worldPosition);
			for (int y = 1; y < cells; y++) {
				if (ChunkUtil.blockEntityIfLoaded(level, worldPosition.below(y)) instanceof PWRFuelBlockEntity lower) {
					lower.refreshColumn();
					lower.handoff();
				}
			}
		}
	}

	/**
	 * Returns this cell when active; otherwise returns the top cell only if it is loaded and
	 * active, and null in every other case.
	 */
	private @Nullable PWRFuelBlockEntity inventoryOwner() {
		if (active())
			return this;
		if (fuelTop == null)
			return null;
		BlockEntity entity = ChunkUtil.blockEntityIfLoaded(level, fuelTop);
		return entity instanceof PWRFuelBlockEntity upper && upper.active()
				? upper
				: null;
	}

	/**
	 * Runs only on the server, in a stacked cell that holds fuel. The stack is detached before it
	 * is placed, so no two cells hold it at once. If the top cell already holds fuel, the stack is
	 * dropped at this cell instead.
	 */
	private void handoff() {
		if (!(level instanceof ServerLevel) || active() || fuel.isEmpty())
			return;
		PWRFuelBlockEntity upper = inventoryOwner();
		if (upper == null)
			return;
		ItemStack moved = detachLocal();
		if (upper.fuel.isEmpty())
			upper.setLocal(moved);
		else {
			Containers.dropItemStack(
					level,
					worldPosition.getX(),
					worldPosition.getY(),
					worldPosition.getZ(),
					moved
			);
		}
	}

	private void fuelChanged() {
		markChanged();
		// sync unit 1: column height and fuel stack
		syncUnitsChanged(-1, 2L);
	}

	void thermalChanged() {
		fuelChanged();
	}

	/**
	 * Stores the given stack object itself and trims its count to the container limit.
	 */
	private void setLocal(ItemStack stack) {
		fuel = stack;
		fuel.limitSize(getMaxStackSize(stack));
		fuelChanged();
	}

	private ItemStack detachLocal() {
		if (fuel.isEmpty())
			return ItemStack.EMPTY;
		ItemStack moved = fuel;
		fuel = ItemStack.EMPTY;
		fuelChanged();
		return moved;
	}

	ItemStack localFuel() {
		return fuel;
	}

	public @Nullable PWRFuelBlockEntity itemOwner() {
		return inventoryOwner();
	}

	private @Nullable PWRFuelBlockEntity localInventory() {
		return active() ? this : null;
	}

	public PWRFuelTransfer itemTransfer() {
		return itemTransfer;
	}

	/**
	 * The final check excludes a stale instance that is no longer the block entity loaded at this
	 * position.
	 */
	boolean itemTransferLive() {
		return active()
				&& level instanceof ServerLevel server
				&& loaded(server, worldPosition) == this;
	}

	boolean transferCanExtract() {
		return !blowoutInProgress();
	}

	boolean pendingFuelGeneration() {
		return pendingFuelGeneration;
	}

	void pendingFuelGeneration(boolean pending) {
		pendingFuelGeneration = pending;
	}

	/**
	 * Writes the field without calling fuelChanged, so nothing is marked for sync.
	 */
	void transactionFuel(ItemStack stack) {
		fuel = stack;
	}

	/**
	 * The flag is cleared before any check, so one insertion rearms at most once. The rearm is
	 * skipped if the cell went inactive, the slot no longer holds a fuel item, or a blowout began.
	 */
	void commitFuelGeneration() {
		boolean inserted = pendingFuelGeneration;
		pendingFuelGeneration = false;
		if (!inserted
				|| !itemTransferLive()
				|| !(fuel.getItem() instanceof CytavoFuelItem)
				|| blowoutInProgress()) {
			return;
		}
		rearmAfterInsertion();
	}

	boolean failureInProgress() {
		return failureInProgress;
	}

	/**
	 * Returns this cell when it has no owner or owns itself. On the server it looks up the owner
	 * through loaded(); on the client it uses a chunk lookup. Returns null when the owner is not
	 * loaded.
	 */
	private @Nullable PWRComponentBlockEntity knownStorageOwner() {
		if (ownerPosition == null || ownerPosition.equals(worldPosition))
			return this;
		return level instanceof ServerLevel server
				? loaded(server, ownerPosition)
				: ChunkUtil.blockEntityIfLoaded(
						level,
						ownerPosition
				) instanceof PWRComponentBlockEntity owner ? owner : null;
	}

	/**
	 * True while this cell is consuming a failure or while any payload of its storage owner
	 * reports one.
	 */
	private boolean blowoutInProgress() {
		if (failureInProgress)
			return true;
		PWRComponentBlockEntity owner = knownStorageOwner();
		return owner != null
				&& owner.payloads()
						.stream()
						.anyMatch(PWRStorage::failureInProgress);
	}

	private void rearmAfterInsertion() {
		PWRComponentBlockEntity owner = knownStorageOwner();
		if (owner == null)
			return;
		for (PWRStorage storage : owner.payloads())
			storage.newFuelGeneration();
	}

	/**
	 * Must be paired with finishFailureConsumption; detachForFailure is accepted only between the
	 * two calls.
	 */
	void beginFailureConsumption() {
		if (failureInProgress)
			throw new IllegalStateException("Reentrant PWR fuel consumption");
		failureInProgress = true;
	}

	void finishFailureConsumption() {
		failureInProgress = false;
	}

	ItemStack detachForFailure() {
		if (!failureInProgress)
			throw new IllegalStateException("PWR fuel detached outside accepted failure");
		return detachLocal();
	}

	@Override protected void diagnosed(PWRTopology.Result result) {
		if (!active())
			return;
		PWRColumnBlock block =
				(PWRColumnBlock)getBlockState().getBlock();
		int next = block.height(level, worldPosition);
		// A height of 0 leaves the previous height and scales unchanged.
		if (next == 0)
			return;
		if (height != next) {
			height = next;
			syncUnitsChanged(-1, 2L);
		}
		neutronDirty = true;
		ArrayList<BlockPos> channels =
				new ArrayList<>(result.channels().size());
		// Channels and exchangers arrive as packed longs and are decoded with BlockPos.of.
		for (long channel : result.channels())
			channels.add(BlockPos.of(channel));
		ArrayList<BlockPos> exchangers =
				new ArrayList<>(result.exchangers().size());
		for (long exchanger : result.exchangers())
			exchangers.add(BlockPos.of(exchanger));
		channelScale = PWRDiagnosisMath.channelScale(
				worldPosition,
				height,
				channels
		);
		exchangerScale = PWRDiagnosisMath.exchangerScale(
				worldPosition,
				height,
				exchangers
		);
	}

	@Override public void tickServer() {
		// The whole tick is skipped while any transaction is open, so the simulation never sees
		// fuel written by transactionFuel before commit.
		if (PWRFuelTransfer.transactionOpen()) {
			return;
		}
		tickOwner();
		if (!active() || blowoutInProgress())
			return;
		// Without a fuel rod the cell still sends its tracking packet, but it does not simulate.
		if (!(fuel.getItem() instanceof CytavoFuelItem rod)) {
			networkPackNTTracking();
			return;
		}
		PWRStorage storage = gathered();
		PWRCoolant coolant =
				storage == null ? null : storage.coolant;
		if (storage != null && storage.failureSpent()) {
			networkPackNTTracking();
			return;
		}
		PWRNeutronView neutronView = new PWRNeutronView(
				(ServerLevel)level,
				rod,
				coolant
		);
		// The new map's read positions are registered under the NEUTRONS role, so later changes
		// there come back through pwrGeometryChanged and mark the map dirty.
		if (neutronDirty || neutronMap == null) {
			neutronMap = PWRNeutronMap.build(
					neutronView,
					worldPosition
			);
			neutronDirty = false;
			((PWRLevelAccess)level).cytavo$pwrGeometry().replace(
					this,
					PWRGeometryIndex.Role.NEUTRONS,
					neutronMap.readPositions()
			);
		}
		double incoming = neutronMap.incoming(neutronView);
		// Without coolant, cooling stays 0, temperature stays 400 and heatRequired stays 0.
		double cooling = 0D;
		double temperature = 400D;
		double heatRequired = 0D;
		if (coolant != null) {
			// Cooling is the fill fraction raised to 0.4; for a half-full tank, 0.5^0.4 ≈ 0.758.
			// The Math.max guard avoids division by zero when the capacity is 0.
			cooling = Math.pow(
					(double)coolant.tanks[0].getFill()
							/ Math.max(coolant.tanks[0].getMaxFill(), 1),
					0.4D
			);
			temperature = NTMFluidProperties.get(
					coolant.tanks[1].getTankType()
			).temperature();
			// For any nonzero multiplier m this works out to 1/12; for m = 2, it is 0.5 / 6 ≈
			// 0.0833.
			heatRequired =
					1D / coolant.multiplier()
							/ (12D / coolant.multiplier());
		}
		CytavoFuelState before = CytavoFuelItem.data(fuel);
		CytavoFuelState after = rod.heat(
				fuel,
				incoming,
				channelScale * cooling,
				temperature,
				400F * exchangerScale,
				heatRequired,
				Math.pow(height, 0.25D)
		);
		// An incoming value of 100 gives 100^0.65 ≈ 19.95, halved to ≈ 9.98, so the first rate
		// passed is ≈ 1.25.
		double radiation = Math.pow(incoming, 0.65D) / 2D;
		RadiationSystemNT.incrementRad(
				(ServerLevel)level,
				worldPosition,
				(float)radiation / 8F,
				(float)radiation
		);
		// A decay product replaces the stack and syncs. Without one, a sync is sent only if the
		// fuel state changed.
		ItemStack decay = rod.decayProduct(fuel);
		if (!decay.isEmpty())
			setLocal(decay);
		else if (!after.equals(before))
			fuelChanged();
		// With storage, the failure goes through PWRFailures. Without storage, the rod is detached
		// before detonation. The tick ends either way.
		if (after.nuclear()) {
			if (storage != null)
				PWRFailures.explode(
						this,
						rod,
						1
				);
			else {
				detachLocal();
				CytavoFuelNukes.detonate(
						(ServerLevel)level,
						worldPosition,
						rod.definition
				);
			}
			return;
		}
		if (after.spillage() > 100) {
			PWRFailures.spill(this, rod, storage);
			// Spilling can remove this block entity, so the tick stops if it has been removed.
			if (isRemoved())
				return;
		}
		// The explosion happens only when coolant.spend returns true for the amount cooled.
		if (after.cooled() > 0D && coolant != null && coolant.spend(after.cooled()))
			PWRFailures.explode(
					this,
					null,
					0
			);
		networkPackNTTracking();
	}

	public void tickClient() {
		if (fuelTop == null)
			fuelTop = ((PWRColumnBlock)getBlockState().getBlock()).top(level, worldPosition);
		// The loop plays only on an active cell whose rod has incoming > 0, at volume 0.0175 and
		// pitch 1.
		audioLoop(active() && fuel.getItem() instanceof CytavoFuelItem && CytavoFuelItem.data(fuel).incoming() > 0D, 0.0175F, 1F);
	}
	@Override
	public int getContainerSize() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return getItem(0).isEmpty();
	}

	/**
	 * Only slot 0 exists; any other index throws. A stacked cell reports an empty slot.
	 */
	@Override
	public ItemStack getItem(int slot) {
		if (slot != 0)
			throw new IndexOutOfBoundsException(slot);
		PWRFuelBlockEntity owner = localInventory();
		return owner == null ? ItemStack.EMPTY : owner.fuel;
	}

	@Override
	public ItemStack removeItem(int slot, int amount) {
		if (slot != 0)
			throw new IndexOutOfBoundsException(slot);
		PWRFuelBlockEntity owner = localInventory();
		if (owner == null)
			return ItemStack.EMPTY;
		// split takes items out of the stored stack itself, so a sync is sent only when something
		// was taken.
		ItemStack result = owner.fuel.split(amount);
		if (!result.isEmpty())
			owner.fuelChanged();
		return result;
	}

	@Override
	public ItemStack removeItemNoUpdate(int slot) {
		if (slot != 0)
			throw new IndexOutOfBoundsException(slot);
		PWRFuelBlockEntity owner = localInventory();
		return owner == null ? ItemStack.EMPTY : owner.detachLocal();
	}

	/**
	 * Checks run in this order: nested containers are rejected, the cell must be active, and
	 * non-empty stacks are refused during a blowout. Inside a transaction the write is deferred.
	 * The insertion flag is computed before setLocal replaces the old stack.
	 */
	@Override
	public void setItem(int slot, ItemStack stack) {
		if (slot != 0)
			throw new IndexOutOfBoundsException(slot);
		if (!stack.isEmpty() && !Platform.canFitInsideContainerItems(stack))
			throw new IllegalArgumentException("Nested container in PWR fuel");
		PWRFuelBlockEntity owner = localInventory();
		if (owner == null)
			throw new IllegalStateException("PWR fuel owner unreadable");
		if (!stack.isEmpty() && owner.blowoutInProgress())
			throw new IllegalStateException("PWR fuel insertion during blowout");
		if (owner.itemTransfer.deferContainerSetter(stack))
			return;
		boolean inserted = owner.fuel.isEmpty()
				&& stack.getItem() instanceof CytavoFuelItem;
		owner.setLocal(stack);
		if (inserted)
			owner.rearmAfterInsertion();
	}

	@Override
	public boolean canPlaceItem(int slot, ItemStack stack) {
		PWRFuelBlockEntity owner = localInventory();
		return slot == 0
				&& owner != null
				&& !owner.blowoutInProgress()
				&& Platform.canFitInsideContainerItems(stack);
	}

	@Override
	public void setChanged() {
		super.setChanged();
		// Any external setChanged also marks unit 1 for sync.
		fuelChanged();
	}

	@Override
	public void clearContent() {
		PWRFuelBlockEntity owner = localInventory();
		if (owner != null)
			owner.detachLocal();
	}

	@Override
	public boolean stillValid(Player player) {
		return localInventory() != null
				&& player.isWithinBlockInteractionRange(worldPosition, 4D);
	}

	@Override
	public int[] getSlotsForFace(Direction side) {
		return localInventory() == null ? NO_SLOTS : SLOT;
	}

	@Override
	public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
		return canPlaceItem(slot, stack);
	}

	@Override
	public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
		return slot == 0 && localInventory() != null;
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		NonNullList<ItemStack> stacks = NonNullList.withSize(1, ItemStack.EMPTY);
		stacks.set(0, fuel);
		ContainerHelper.saveAllItems(output.child("pwr_fuel"), stacks);
	}

	/**
	 * Failure and pending flags are transient, so they are reset; the neutron map is forced to
	 * rebuild on the next tick.
	 */
	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		NonNullList<ItemStack> stacks = NonNullList.withSize(1, ItemStack.EMPTY);
		ContainerHelper.loadAllItems(input.childOrEmpty("pwr_fuel"), stacks);
		fuel = stacks.getFirst();
		failureInProgress = false;
		pendingFuelGeneration = false;
		neutronDirty = true;
	}

	@Override
	public long syncUnitMask() {
		return super.syncUnitMask() | 2L;
	}

	/**
	 * Unit 1 writes the height as an int followed by the fuel as a compound tag; readSyncUnit
	 * reads them back in the same order.
	 */
	@Override
	public void writeSyncUnit(int unit, ByteBuf output) {
		if (unit != 1) {
			super.writeSyncUnit(unit, output);
			return;
		}
		output.writeInt(height);
		TagValueOutput fuelOutput = TagValueOutput.createWithContext(
				ProblemReporter.DISCARDING,
				level.registryAccess()
		);
		NonNullList<ItemStack> stacks = NonNullList.withSize(1, ItemStack.EMPTY);
		stacks.set(0, fuel);
		ContainerHelper.saveAllItems(fuelOutput, stacks);
		ByteBufCodecs.COMPOUND_TAG.encode(
				output,
				fuelOutput.buildResult()
		);
	}

	@Override
	public void readSyncUnit(int unit, ByteBuf input) {
		if (unit != 1) {
			super.readSyncUnit(unit, input);
			return;
		}
		height = input.readInt();
		NonNullList<ItemStack> stacks = NonNullList.withSize(1, ItemStack.EMPTY);
		ContainerHelper.loadAllItems(
				TagValueInput.create(
						ProblemReporter.DISCARDING,
						level.registryAccess(),
						ByteBufCodecs.COMPOUND_TAG.decode(input)
				),
				stacks
		);
		fuel = stacks.getFirst();
	}

	@Override public void preRemoveSideEffects(BlockPos pos, BlockState state) {
		// Drops only the fuel held by this cell itself, at the position being removed, before the
		// parent cleanup runs.
		ItemStack dropped = detachLocal();
		if (!dropped.isEmpty())
			Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), dropped);
		super.preRemoveSideEffects(pos, state);
	}

	@Override
	public BlockPos getControlPos() {
		return worldPosition;
	}

	@Override
	public Level getControlWorld() {
		return level;
	}

	@Override
	public Map<String, DataValue> getQueryData() {
		// Without a rod, the values are 20, 0 and 100. Burnup is a percentage: depletion 250 with
		// life 1000 gives 25. A life of 0 keeps it at 100.
		float temperature = 20f, meltpoint = 0f, burnup = 100f;
		if (fuel.getItem() instanceof CytavoFuelItem rod) {
			CytavoFuelState data = CytavoFuelItem.data(fuel);
			temperature = (float) data.heat();
			meltpoint = (float) rod.stats().meltingPoint();
			if (rod.life() > 0) burnup = (float) (data.depletion() * 100 / rod.life());
		}

		return Map.of(
				"temperature", new DataValueFloat(temperature),
				"meltingPoint", new DataValueFloat(meltpoint),
				"depletion", new DataValueFloat(burnup)
		);
	}

	/**
	 * This form passes pitch 0 with a false flag; the three-argument form passes the given pitch
	 * with true.
	 */
	public void audioLoop(boolean running,float volume) {
		hbm$audio = AudioLoop.loop(this,hbm$audio,running,volume,0,false);
	}
	public void audioLoop(boolean running,float volume,float pitch) {
		hbm$audio = AudioLoop.loop(this,hbm$audio,running,volume,pitch,true);
	}
	private void hbm$audioRemove() {
		audioLoop(false,0);
	}
	@Override
	public void setRemoved() {
		super.setRemoved();
		// Removal stops any running loop by passing running as false.
		hbm$audioRemove();
	}
}

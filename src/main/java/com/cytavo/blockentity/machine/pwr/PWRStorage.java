/*
 * Holds one reactor payload for its owning block entity: a coolant object, rod demand levels per
 * material that are scaled by a master demand, a three-slot item inventory exposed through
 * Container, and failure-generation state. Every mutation goes through changed(), which notifies
 * the owner only while the payload is live. Payloads built by freshFor or copyTo start dormant
 * until activate(). Failure state is settled lazily: each failure query first checks
 * PWRFailureCalls.running, and once the recorded id has stopped it is cleared and marked spent. A
 * spent failure blocks a new one until newFuelGeneration.
 */
package com.cytavo.blockentity.machine.pwr;

import com.hbm.items.ModDataComponents;
import com.hbm.items.machine.FluidIdentifierData;
import com.hbm.items.machine.FluidIdentifierItem;
import com.hbm.platform.Platform;
import com.cytavo.sound.CursedSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class PWRStorage implements Container {
	/*
	 * PWR storage payload: coolant, rod demands, master demand, the three-slot
	 * resource inventory and the failure generation of one owning part.
	 */
	private final BlockEntity owner;
	public final PWRCoolant coolant;
	private final NonNullList<ItemStack> resources = NonNullList.withSize(3, ItemStack.EMPTY);
	private final Map<String, Double> demand = new TreeMap<>();
	/**
	 * Default master demand. pristine compares against this same 0.25, and load falls back to it.
	 */
	private double master = 0.25;
	/**
	 * Gates owner notifications in changed(). Dormant copies mutate silently.
	 */
	private boolean live;
	/**
	 * Zero means no failure is running. beginFailure accepts only positive ids.
	 */
	private long failureId;
	/**
	 * Set when a failure ends. It is cleared by newFuelGeneration, or by load reading false.
	 */
	private boolean failureSpent;

	public PWRStorage(BlockEntity owner) {
		this(owner, new PWRCoolant(owner), true);
	}

	private PWRStorage(BlockEntity owner, PWRCoolant coolant, boolean live) {
		this.owner = owner;
		this.coolant = coolant;
		this.live = live;
	}

	/**
	 * Builds a dormant payload whose coolant is also created inactive. activate() later switches
	 * both on.
	 */
	static PWRStorage freshFor(BlockEntity owner) {
		return new PWRStorage(owner, new PWRCoolant(owner, false), false);
	}

	/**
	 * Idempotent: a second call returns before touching the coolant again.
	 */
	public void activate() {
		if (live) return;
		live = true;
		coolant.activate();
	}

	void formed(boolean value) {
		coolant.formed(value);
	}

	void retire() {
		coolant.retire();
		live = false;
	}

	/**
	 * While live, the owner must be a PWRComponentBlockEntity, otherwise the cast throws
	 * ClassCastException.
	 */
	private void changed() {
		if (live) ((PWRComponentBlockEntity)owner).payloadChanged();
	}

	/**
	 * True only with no failure history, no items, master at 0.25, no rod demands and pristine
	 * coolant.
	 */
	public boolean pristine() {
		settleFailure();
		return failureId == 0 && !failureSpent && isEmpty() && master == 0.25 && demand.isEmpty() && coolant.pristine();
	}

	public boolean failureInProgress() {
		settleFailure();
		return failureId != 0;
	}
	public boolean failureSpent() {
		settleFailure();
		return failureSpent;
	}
	long failureId() {
		settleFailure();
		return failureId;
	}

	/**
	 * Converts a running id whose call has finished into the spent state, so every reader sees the
	 * current outcome.
	 */
	private void settleFailure() {
		if (failureId != 0 && !PWRFailureCalls.running(failureId)) {
			failureId = 0;
			failureSpent = true;
		}
	}
	/**
	 * Settling comes first, so a finished failure blocks the new one as spent rather than as
	 * running. A second or repeated failure returns false; a non-positive id throws instead.
	 */
	boolean beginFailure(long id) {
		settleFailure();
		if (id <= 0) throw new IllegalArgumentException("Invalid PWR failure generation " + id);
		if (failureId != 0 || failureSpent) return false;
		failureId = id;
		changed();
		return true;
	}
	/**
	 * The id must equal the running generation exactly.
	 */
	void completeFailure(long id) {
		if (failureId != id) throw new IllegalStateException("Mismatched PWR failure generation");
		failureId = 0;
		failureSpent = true;
	}
	/**
	 * Re-arms only after a failure has finished. While one is still running nothing changes.
	 */
	void newFuelGeneration() {
		settleFailure();
		if (failureId == 0 && failureSpent) {
			failureSpent = false;
			changed();
		}
	}

	void tick(PWRComponentBlockEntity carrier, PWRTopology.Result topology) {
		// Tank 3 loads from resource slot 1 into slot 2. Owners are notified only when something
		// moved.
		if (coolant.tanks[3].loadTank(1, 2, resources))
			changed();
		ServerLevel level = (ServerLevel)owner.getLevel();
		// Quenching precedes boiling.
		for(long fuel:topology.fuels()){
			if (PWRComponentBlockEntity.loaded(level,BlockPos.of(fuel)) instanceof PWRFuelBlockEntity sample)
				coolant.quench(sample.getItem(0),sample);
		}
		// The spend amount grows sublinearly with corium count: one block gives 2727^0.414, about
		// 26.4, and two give about 35.2. If the spend succeeds and explode reports true, tick
		// returns early and skips relief and boiling.
		if (!topology.corium().isEmpty()&&
				coolant.spend(Math.pow(topology.corium().size()*2727,0.414))&&
				PWRFailures.explode(carrier,null,0))
			return;
		double meltdowns = coolant.relieve();
		// A negative relief result means no stress sound this tick.
		if (meltdowns >= 0) { // stress sound
			ArrayList<BlockPos> sources = new ArrayList<>(topology.members().size());
			for (long member : topology.members()) sources.add(BlockPos.of(member));
			// Sorting makes the same random draw pick the same position, whatever order the
			// topology lists members in.
			sources.sort(Comparator.naturalOrder());
			var random = level.getRandom();
			BlockPos sound = sources.get(random.nextInt(sources.size()));
			SoundEvent event = CursedSounds.STRESS.get(random.nextInt(7)).get();
			// meltdowns^4 is clamped to 0..1, so volume spans 0.25..14. For example, 0.5 gives
			// 0.0625, which yields about 1.11.
			float volume = (float)(0.25 + 13.75*Math.clamp(Math.pow(meltdowns,4), 0, 1));
			level.playSound(null,sound,event,SoundSource.BLOCKS,volume,1);
		}
		coolant.boil();
	}

	public double master() { return master; }
	public Map<String, Double> demands() { return Map.copyOf(demand); }
	/**
	 * A material without a demand yields 0. For example, demand 0.8 with master 0.25 gives 0.2.
	 */
	public double target(String material) { return demand.getOrDefault(material, 0.0) * master; }
	public void master(double value) {
		if (!Double.isFinite(value) || value < 0 || value > 1)
			throw new IllegalArgumentException("Invalid PWR master demand " + value);
		// An equal value returns early, so owners are not notified.
		if (value == master) return;
		master = value;
		changed();
	}
	public void demand(String material, double value) {
		if (!Double.isFinite(value) || value < 0 || value > 1)
			throw new IllegalArgumentException("Invalid PWR rod demand " + value);
		Double old = demand.put(material, value);
		// old is unboxed here, so the comparison is numeric. Adding a new key or changing a value
		// both notify.
		if (old == null || old != value) changed();
	}
	/**
	 * Demands stay fixed while a failure runs.
	 */
	public boolean forgetDemand(String material) {
		if (failureInProgress()) return false;
		if (demand.remove(material) == null) return false;
		changed(); return true;
	}

	/**
	 * Refuses during fuel transfers, failures, dormancy, or when the owner no longer holds this
	 * payload. A bad tank index throws from checkIndex.
	 */
	public boolean drainToResource(int tank) {
		if (PWRFuelTransfer.transactionOpen() || failureInProgress() || !live || !(owner instanceof PWRComponentBlockEntity part) || !part.ownsStorage(this))
			return false;
		// Snapshots of the slots let a stack change notify owners even when unloadTank reports no
		// movement.
		ItemStack input = resources.get(1).copy();
		ItemStack output = resources.get(2).copy();
		boolean moved = coolant.tanks[Objects.checkIndex(tank, coolant.tanks.length)].unloadTank(1, 2, resources);
		if (moved || !ItemStack.matches(input, resources.get(1)) || !ItemStack.matches(output, resources.get(2))) changed();
		return moved;
	}

	/**
	 * Settling first keeps a finished failure id from being copied as running. The copy is dormant
	 * and gets its own stacks.
	 */
	public PWRStorage copyTo(BlockEntity target) {
		settleFailure();
		PWRStorage copy = new PWRStorage(target, coolant.copyTo(target), false);
		copy.master = master; copy.demand.putAll(demand);
		copy.failureId = failureId; copy.failureSpent = failureSpent;
		for (int slot = 0; slot < 3; slot++) copy.resources.set(slot, resources.get(slot).copy());
		return copy;
	}

	/** Merges another payload into this one. Returns false on conflicting master
	 * demand, failure generations, rod demands, stacks or coolant. */
	public boolean mergeFrom(PWRStorage other) {
		// Both sides are settled so finished ids count as spent before they are compared.
		settleFailure(); other.settleFailure();
		if (other == this) throw new IllegalArgumentException("Cannot merge PWR owner with itself");
		// Failure ids conflict only when both are non-zero and differ.
		if (master != other.master || failureId != 0 && other.failureId != 0 && failureId != other.failureId) return false;
		for (Map.Entry<String, Double> value : other.demand.entrySet())
			if (demand.containsKey(value.getKey()) && demand.get(value.getKey()).doubleValue() != value.getValue().doubleValue()) return false;
		for (int slot = 0; slot < 3; slot++) { // validate the whole stack operation before any side effect.
			ItemStack from = other.resources.get(slot), to = resources.get(slot);
			// The sum is taken as long so two large counts cannot wrap around an int.
			if (!from.isEmpty() && !to.isEmpty() && (!ItemStack.isSameItemSameComponents(from, to) || (long)from.getCount() + to.getCount() > getMaxStackSize(to)))
				return false;
		}
		// Any false return before this line leaves this payload unchanged.
		if (!coolant.mergeFrom(other.coolant)) return false;
		for (int slot = 0; slot < 3; slot++) {
			ItemStack from = other.resources.get(slot), to = resources.get(slot);
			if (!from.isEmpty()) { if (to.isEmpty()) resources.set(slot, from.copy()); else to.grow(from.getCount()); }
		}
		// Shared keys already hold equal values, so putAll only adds the other side's extra
		// materials.
		demand.putAll(other.demand);
		// A running id already held here wins over the other one.
		if (failureId == 0) failureId = other.failureId;
		failureSpent |= other.failureSpent;
		changed(); return true;
	}

	public void save(ValueOutput out) {
		coolant.save(out.child("coolant"));
		ContainerHelper.saveAllItems(out.child("resources"), resources);
		// A running failure is saved as spent. load always resets failureId to 0, so it comes back
		// spent.
		out.putBoolean("failure_spent", failureId != 0 || failureSpent);
		out.putDouble("master", master);
		var list = out.childrenList("rod_demand");
		for (var value : demand.entrySet()) {
			var child = list.addChild();
			child.putString("name", value.getKey());
			child.putDouble("level", value.getValue());
		}
	}

	public void load(ValueInput in) {
		coolant.load(in.childOrEmpty("coolant"));
		resources.clear(); ContainerHelper.loadAllItems(in.childOrEmpty("resources"), resources);
		failureId = 0;
		failureSpent = in.getBooleanOr("failure_spent", false);
		master = in.getDoubleOr("master", 0.25);
		demand.clear();
		for (var child : in.childrenListOrEmpty("rod_demand"))
			demand.put(child.getStringOr("name", ""), child.getDoubleOr("level", 0.0));
	}

	@Override public int getContainerSize() { return 3; }
	@Override public boolean isEmpty() { for (ItemStack stack : resources) if (!stack.isEmpty()) return false; return true; }
	@Override public ItemStack getItem(int slot) { return resources.get(slot); }
	@Override public ItemStack removeItem(int slot, int amount) {
		ItemStack result = ContainerHelper.removeItem(resources, slot, amount);
		// Owners are notified only when something was actually removed.
		if (!result.isEmpty()) setChanged(); return result;
	}
	/**
	 * Takes the stack without notifying owners.
	 */
	@Override public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(resources, slot); }
	@Override public void setItem(int slot, ItemStack stack) {
		// Stacks that count as nested containers are rejected outright.
		if (!stack.isEmpty() && !Platform.canFitInsideContainerItems(stack)) throw new IllegalArgumentException("Nested container in PWR resources");
		// The stored instance itself is clamped, because limitSize runs after the set.
		resources.set(slot, stack); stack.limitSize(getMaxStackSize(stack));
		// A fluid identifier in slot 0 selects the coolant type. An identifier with no primary
		// fluid changes nothing.
		if (slot == 0 && stack.getItem() instanceof FluidIdentifierItem) {
			Fluid selected = stack.getOrDefault(ModDataComponents.FLUID_IDENTIFIER.get(), FluidIdentifierData.EMPTY).primary();
			if (selected != Fluids.EMPTY) coolant.selectCoolant(selected);
		}
		setChanged();
	}
	@Override public void setChanged() { changed(); }
	@Override public boolean stillValid(Player player) {
		// Owners that are not PWR parts skip the ownership check. The player must also be within 4
		// blocks of interaction range.
		return (!(owner instanceof PWRComponentBlockEntity part) || part.ownsStorage(this)) && player.isWithinBlockInteractionRange(owner.getBlockPos(), 4);
	}
	@Override public boolean canPlaceItem(int slot, ItemStack stack) { return Platform.canFitInsideContainerItems(stack); }
	@Override public void clearContent() { if (!isEmpty()) { resources.clear(); setChanged(); } }
}

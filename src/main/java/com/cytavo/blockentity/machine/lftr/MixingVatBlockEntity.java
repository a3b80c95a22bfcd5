/*
 * Runs a mixing vat that combines 1000 mB of coolant salt with fuel nuggets into 1000 mB of
 * fuelled salt. Each server tick tops up power through ItemEnergyTransfer and loads fluid from
 * slots 13 and 14. Progress advances only while a batch exists, power exceeds 50 and the output
 * can take the whole batch; at 60 the batch is committed. An identifier in slot 21 sets the
 * coolant filter used for network subscriptions. Power, progress and filter changes, input changes
 * and output changes each flag a separate sync unit, which the client reads back and uses to drive
 * the mixer animation.
 */
package com.cytavo.blockentity.machine.lftr;

import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.api.energymk2.ItemEnergyTransfer;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.capability.NtmCapabilities;
import com.hbm.inventory.container.SyncedData;
import com.hbm.inventory.material.MaterialShape;
import com.hbm.inventory.material.Materials;
import com.hbm.inventory.recipes.ingredient.CountIngredient;
import com.hbm.items.ModDataComponents;
import com.hbm.items.machine.FluidIdentifierData;
import com.hbm.items.machine.FluidIdentifierItem;
import com.hbm.packet.SyncUnitSchema;
import com.hbm.platform.Platform;
import com.cytavo.blockentity.network.FFNetwork;
import com.cytavo.blockentity.network.FFProvider;
import com.cytavo.blockentity.network.FFReceiver;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.machine.lftr.MixingVatBlock;
import com.cytavo.capability.NativeEnergyEndpoint;
import com.cytavo.capability.NativeFluidEndpoint;
import com.cytavo.inventory.container.MixingVatMenu;
import com.cytavo.inventory.fluid.CursedFluids;
import com.cytavo.inventory.fluid.CursedTaggedFluidCapabilities;
import com.cytavo.inventory.fluid.LftrFluidData;
import com.cytavo.inventory.fluid.TaggedFluidStack;
import com.cytavo.inventory.fluid.TaggedFluidTank;
import com.cytavo.items.machine.CursedTaggedFluidItems;

import io.netty.buffer.ByteBuf;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.IntStream;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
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

public final class MixingVatBlockEntity extends MachineBlockEntity
		implements EnergyHandler, NativeEnergyEndpoint, NativeFluidEndpoint, FFReceiver, FFProvider,
		MenuProvider, SyncUnitSchema {
	public static final long MAX_POWER = 100_000L;
	public static final int SLOT_COUNT = 23;
	/**
	 * Ticks of work per batch; at 50 power per tick, one batch costs 3000 power.
	 */
	public static final int MAX_PROGRESS = 60;

	/**
	 * fuel() tests these in the order thorium, U-233, U-235, so the first matching ingredient
	 * names the isotope.
	 */
	private static final CountIngredient TH232 = CountIngredient.of(Materials.THORIUM.tag(MaterialShape.NUGGET), 1);
	private static final CountIngredient U233 = CountIngredient.of(Materials.URANIUM_233.tag(MaterialShape.NUGGET), 1);
	private static final CountIngredient U235 = CountIngredient.of(Materials.URANIUM_235.tag(MaterialShape.NUGGET), 1);
	/**
	 * Exposes every slot to automation on every face.
	 */
	private static final int[] AUTOMATION = IntStream.range(0, SLOT_COUNT).toArray();
	static { SyncedData.fields(MixingVatBlockEntity.class, "power", "progress"); }

	public long power;
	public int progress;
	/**
	 * Coolant filter set from the identifier in slot 21; it defaults to fluoride and decides which
	 * fluid the network subscriptions request.
	 */
	private Fluid inputType = CursedFluids.fluoride();
	/**
	 * Each tank holds 4000 mB, so the output can hold four batches; the callbacks flag sync units
	 * 1 and 2.
	 */
	public final TaggedFluidTank input = new TaggedFluidTank(4_000, this::inputChanged);
	public final TaggedFluidTank output = new TaggedFluidTank(4_000, this::outputChanged);
	private final Storage<FluidVariant> nativeInput;
	private final Storage<FluidVariant> nativeOutput;
	/**
	 * Client-only animation state; previousRotation keeps the angle from the prior tick for
	 * interpolation.
	 */
	public float mixerRotation;
	public float previousRotation;
	private boolean rotationInitialized;

	public MixingVatBlockEntity(BlockPos position, BlockState state) {
		super(CursedBlockEntities.MIXINGVAT.get(), position, state, SLOT_COUNT);
		// The input store admits only coolant fluids and the output store takes any fluid; each
		// face store pairs one tank with a readOnly wrapper of the other tank.
		Storage<FluidVariant> in = CursedTaggedFluidCapabilities.create(input, true, false, MSRPlugBlockEntity::coolant);
		Storage<FluidVariant> out = CursedTaggedFluidCapabilities.create(output, false, true, fluid -> true);
		nativeInput = CursedTaggedFluidCapabilities.combine(
				in,
				CursedTaggedFluidCapabilities.readOnly(out));
		nativeOutput = CursedTaggedFluidCapabilities.combine(
				CursedTaggedFluidCapabilities.readOnly(in),
				out);
	}

	/**
	 * The second argument is a bit mask: 1L, 2L and 4L select sync units 0, 1 and 2, matching
	 * writeSyncUnit.
	 */
	private void stateChanged() { markChanged(); syncUnitsChanged(-1, 1L); }
	private void inputChanged() { markChanged(); syncUnitsChanged(-1, 2L); }
	private void outputChanged() { markChanged(); syncUnitsChanged(-1, 4L); }
	public Fluid inputType() { return inputType; }
	@Override public long getPower() { return power; }
	@Override public long getMaxPower() { return MAX_POWER; }

	@Override public void setPower(long replacement) {
		// Clamping keeps power within 0..MAX_POWER, so an overshooting charge or drain is cut off,
		// and a sync is flagged only when the value actually changes.
		replacement = Mth.clamp(replacement, 0L, MAX_POWER);
		if (power != replacement) { power = replacement; stateChanged(); }
	}

	/** Returns the isotope key for an accepted fuel nugget, or null. */
	public static @Nullable String fuel(ItemStack stack) {
		if (TH232.test(stack)) return "th232";
		if (U233.test(stack)) return "u233";
		if (U235.test(stack)) return "u235";
		return null;
	}

	/**
	 * Counts fuel slots 15 to 20 per isotope, one unit per matching slot whatever its stack size.
	 * Two thorium slots and one U-235 slot give {th232=2.0, u235=1.0}, in slot order, and no fuel
	 * gives an empty map.
	 */
	private Map<String, Double> additions() {
		LinkedHashMap<String, Double> result = new LinkedHashMap<>();
		for (int slot = 15; slot < 21; slot++) {
			String id = fuel(getItem(slot));
			if (id != null) result.merge(id, 1D, Double::sum);
		}
		return result;
	}

	/** Returns the mixed 1000 mB batch, independent of output capacity. */
	public TaggedFluidStack product() {
		TaggedFluidStack salt = input.contents();
		Map<String, Double> fuel = additions();
		// Less than 1000 mB of salt, or no fuel, yields EMPTY, which stops progress in tickServer.
		if (salt.amount() < 1_000 || fuel.isEmpty()) return TaggedFluidStack.EMPTY;
		// Fuel units are added on top of the salt's existing mixture, so an already mixed salt
		// accumulates more; the 1000 mB result otherwise keeps the salt's fluid and data.
		LinkedHashMap<String, Double> mixture = new LinkedHashMap<>(LftrFluidData.mixture(salt.data()));
		fuel.forEach((id, amount) -> mixture.merge(id, amount, Double::sum));
		return salt.withAmount(1_000).withData(LftrFluidData.withMixture(salt.data(), mixture));
	}

	public void tickServer() {
		networkPackNTTracking();
		// Requests only the room left below MAX_POWER.
		setPower(power + ItemEnergyTransfer.extract(this, 0, MAX_POWER - power, false));
		CursedTaggedFluidItems.loadInto(this, 13, 14, input, MSRPlugBlockEntity::coolant);
		TaggedFluidStack next = product();
		int oldProgress = progress;
		// The simulated fill must accept the full 1000 mB, so an almost full output stalls work
		// rather than making part of a batch. Power must be strictly above 50, so exactly 50 does
		// not run.
		if (!next.isEmpty() && power > 50L && output.fill(next, false) == 1_000) {
			setPower(power - 50L);
			progress++;
			// At 60 the batch commits: a real fill, a 1000 mB drain of the input and one item from
			// each fuel slot. Progress then returns to 0 and never rests at MAX_PROGRESS.
			if (progress == MAX_PROGRESS) {
				// The real fill must match the simulated fill made earlier in this same tick;
				// otherwise the tick ends with an exception before any input is consumed.
				if (output.fill(next, true) != 1_000)
					throw new IllegalStateException("Accepted mixing-vat product changed before craft");
				input.drain(1_000, true);
				for (int slot = 15; slot < 21; slot++) if (fuel(getItem(slot)) != null) removeItem(slot, 1);
				progress = 0;
			}
		} else {
			// Any tick without a batch, enough power or room in the output discards all
			// accumulated progress.
			progress = 0;
		}
		// Only a change in progress is flagged here, because setPower already flags power changes.
		if (progress != oldProgress) stateChanged();
		updateFilter();
		// front is opposite FACING. Inputs subscribe on the FACING side, directly and one block to
		// the right, and outputs are offered two blocks toward front, one block left and two
		// blocks right.
		Direction front = getBlockState().getValue(MixingVatBlock.FACING).getOpposite();
		Direction right = front.getClockWise();
		ServerLevel world = (ServerLevel)level;
		// Subscribing every tick requests inputType, so a filter change alters the request from
		// the next tick on.
		FFNetwork.subscribe(world, this, worldPosition.relative(front.getOpposite()), front.getOpposite(), inputType);
		FFNetwork.subscribe(world, this, worldPosition.relative(right).relative(front.getOpposite()), front.getOpposite(), inputType);
		FFNetwork.provide(world, this, output, worldPosition.relative(front, 2).relative(right.getOpposite()), right.getOpposite());
		FFNetwork.provide(world, this, output, worldPosition.relative(front, 2).relative(right, 2), right);
	}

	private void updateFilter() {
		ItemStack stack = getItem(21);
		// A filter is applied only while slot 22 is empty, and applying it moves one identifier
		// into slot 22, so the filter can change again only after that slot is cleared.
		if (!(stack.getItem() instanceof FluidIdentifierItem) || !getItem(22).isEmpty()) return;
		Fluid filter = stack.getOrDefault(ModDataComponents.FLUID_IDENTIFIER.get(), FluidIdentifierData.EMPTY).primary();
		// An identifier for a non-coolant fluid stays in slot 21 untouched.
		if (!MSRPlugBlockEntity.coolant(filter)) return;
		setItem(22, stack.copyWithCount(1));
		removeItem(21, 1);
		if (inputType != filter) { inputType = filter; stateChanged(); }
		// A new filter voids any contents of another fluid, in both tanks.
		if (!input.contents().isEmpty() && input.contents().fluid() != filter)
			input.replace(TaggedFluidStack.EMPTY);
		if (!output.contents().isEmpty() && output.contents().fluid() != filter)
			output.replace(TaggedFluidStack.EMPTY);
	}

	@Override public void tickClient() {
		// Gives each vat a random starting angle, set once on its first client tick.
		if (!rotationInitialized) { mixerRotation = level.getRandom().nextFloat() * 360F; rotationInitialized = true; }
		previousRotation = mixerRotation;
		if (progress > 0) {
			// At 9 degrees a tick one turn takes 40 ticks; on wrap both angles drop by 360, so the
			// interpolated step between them stays 9 degrees.
			mixerRotation += 9F;
			if (mixerRotation >= 360F) { mixerRotation -= 360F; previousRotation -= 360F; }
		}
	}

	@Override public @Nullable Storage<FluidVariant> nativeFluidStore(BlockPos position, BlockState state,
			@Nullable Direction side) {
		// The input role is checked first, so a face open to both roles gets the input-side store.
		if (TaggedMachineFaces.open(this, position, side, NtmCapabilities.CapRole.FLUID_IN)) return nativeInput;
		if (TaggedMachineFaces.open(this, position, side, NtmCapabilities.CapRole.FLUID_OUT)) return nativeOutput;
		return null;
	}
	@Override public @Nullable EnergyHandler nativeEnergyHandler(BlockPos position, BlockState state,
			@Nullable Direction side, NtmCapabilities.CapRole role) {
		// Only POWER_IN is served; every other role gets null.
		return role == NtmCapabilities.CapRole.POWER_IN &&
				TaggedMachineFaces.open(this, position, side, role) ? this : null;
	}
	@Override public boolean canConnectFF(@Nullable Direction side) { return true; }
	/**
	 * Accepts any coolant offered, regardless of the current filter.
	 */
	@Override public @Nullable TaggedFluidTank receiving(TaggedFluidStack offered) {
		return MSRPlugBlockEntity.coolant(offered.fluid()) ? input : null;
	}
	@Override public @Nullable TaggedFluidTank sending(Fluid fluid) {
		// Offers the output tank only when its fluid equals the requested one.
		return output.contents().fluid() == fluid ? output : null;
	}

	public void clearOutput() { output.replace(TaggedFluidStack.EMPTY); networkPackNTTracking(); }
	@Override public boolean canPlaceItem(int slot, ItemStack stack) {
		// Refuses items that can't go inside container items; any other item fits any slot in
		// range.
		if (!Platform.canFitInsideContainerItems(stack)) return false;
		return slot >= 0 && slot < SLOT_COUNT;
	}
	public int[] getSlotsForFace(Direction side) { return AUTOMATION; }
	public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) { return true; }
	public Component getDisplayName() { return getName(); }
	public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
		return new MixingVatMenu(id, inventory, this);
	}

	@Override protected void saveAdditional(ValueOutput value) {
		super.saveAdditional(value);
		value.putLong("power", power);
		value.putInt("progress", progress);
		// The filter is saved as its registry key; loading throws if that key no longer names a
		// fluid.
		value.putString("filter", BuiltInRegistries.FLUID.getKey(inputType).toString());
		input.save(value.child("input"));
		output.save(value.child("output"));
	}

	@Override protected void loadAdditional(ValueInput value) {
		super.loadAdditional(value);
		power = value.getLongOr("power", 0L);
		progress = value.getIntOr("progress", 0);
		// Progress must stay below MAX_PROGRESS because completion resets it to 0; saved values
		// out of range abort loading.
		if (power < 0L || power > MAX_POWER || progress < 0 || progress >= MAX_PROGRESS)
			throw new IllegalArgumentException("Invalid mixing-vat work state");
		// A missing filter defaults to fluoride, an unknown key throws from orElseThrow, and a
		// non-coolant fluid is rejected next.
		inputType = BuiltInRegistries.FLUID.getOptional(Identifier.parse(
				value.getStringOr("filter", BuiltInRegistries.FLUID.getKey(CursedFluids.fluoride()).toString())))
				.orElseThrow();
		if (!MSRPlugBlockEntity.coolant(inputType))
			throw new IllegalArgumentException("Invalid mixing-vat coolant");
		value.child("input").ifPresent(input::load);
		value.child("output").ifPresent(output::load);
	}

	/**
	 * Adds units 0 to 2, bits 1, 2 and 4, to the parent's units.
	 */
	@Override public long syncUnitMask() { return super.syncUnitMask() | 7L; }
	@Override public void writeSyncUnit(int unit, ByteBuf buffer) { switch (unit) {
		// Unit 0 packs power, progress and the filter's numeric registry id, in the order
		// readSyncUnit reads them.
		case 0 -> { buffer.writeLong(power); buffer.writeInt(progress); buffer.writeInt(BuiltInRegistries.FLUID.getId(inputType)); }
		case 1 -> input.writeSync(new RegistryFriendlyByteBuf(buffer, level.registryAccess()));
		case 2 -> output.writeSync(new RegistryFriendlyByteBuf(buffer, level.registryAccess()));
		default -> super.writeSyncUnit(unit, buffer);
	} }

	@Override public void readSyncUnit(int unit, ByteBuf buffer) { switch (unit) {
		case 0 -> {
			power = buffer.readLong(); progress = buffer.readInt();
			// The client resolves the numeric id and rejects values outside the bounds that
			// loadAdditional enforces.
			inputType = BuiltInRegistries.FLUID.byId(buffer.readInt());
			if (!MSRPlugBlockEntity.coolant(inputType) || power < 0L || power > MAX_POWER ||
					progress < 0 || progress >= MAX_PROGRESS)
				throw new IllegalArgumentException("Invalid mixing-vat state sync");
		}
		case 1 -> input.readSync(new RegistryFriendlyByteBuf(buffer, level.registryAccess()));
		case 2 -> output.readSync(new RegistryFriendlyByteBuf(buffer, level.registryAccess()));
		default -> super.readSyncUnit(unit, buffer);
	} }
}

/*
 * Exposes one chamber of a bound APR core as a fluid port without holding any tanks of its own:
 * the receiving side is that chamber's input plus the core's shared coolant tank, and the sending
 * side is the chamber's output. bind records the core position and chamber radius. resolve then
 * looks up the loaded core, checks that this port sits on a SUPPORT position of the core's
 * requirement map, and caches the core's tank references until the core instance or its layout
 * array changes. Transfers run through the default FluidTankHandler logic on those arrays and call
 * tanksChanged on the core whenever fluid actually moved. Each server tick pushes the output tank
 * out through the flush helper.
 */
package com.cytavo.blockentity.machine.apr;

import com.hbm.api.fluidmk2.FluidFlushOutputs;
import com.hbm.api.fluidmk2.FluidTankHandler;
import com.hbm.api.fluidmk2.FlushFaces;
import com.hbm.api.fluidmk2.FlushLanes;
import com.hbm.blockentity.BlockEntityTicks;
import com.hbm.blockentity.GraphResident;
import com.hbm.capability.ContractLink;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.platform.Caps;
import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.capability.OwnedFluidHost;
import com.cytavo.capability.OwnedFluidPort;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Mutable proxy; physical faces/use stay separated from the core tanks.
 */
public final class APRFluidIOBlockEntity extends BlockEntity implements BlockEntityTicks, FluidTankHandler, GraphResident, OwnedFluidHost {

	/**
	 * Resolves only block entities that are already loaded and are APR cores; anything else counts
	 * as no core.
	 */
	private final ContractLink<APRCoreBlockEntity> owner = new ContractLink<>((l, p) -> {
		BlockEntity be = ChunkUtil.blockEntityIfLoaded(l, p);
		return be instanceof APRCoreBlockEntity c ? c : null;
	});
	private final FluidFlushOutputs flush = new FluidFlushOutputs();

	@Nullable private BlockPos target;
	@Nullable private APRCoreBlockEntity cached;
	/**
	 * Compared by reference against core.layoutIdentity() so that a replaced layout forces the
	 * tank references to be re-read.
	 */
	@Nullable private FluidTankNTM[] cachedLayout;
	/**
	 * Meaningful only while cached is non-null; set by resolve from the bound radius.
	 */
	private int chamber;
	private int boundRadius;
	/**
	 * Slot 0 is the chamber input and slot 1 the shared coolant tank; both this array and sending
	 * are refilled by resolve.
	 */
	private final FluidTankNTM[] receiving = new FluidTankNTM[2];
	private final FluidTankNTM[] sending = new FluidTankNTM[1];

	public APRFluidIOBlockEntity(BlockPos pos, BlockState state) {
		this(CursedBlockEntities.APR_PORT.get(), pos, state);
	}

	public APRFluidIOBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	/**
	 * Returns true only when the core position or radius differs from the current binding.
	 * Rebinding the same core with the same radius just refreshes the link and returns false.
	 */
	boolean bind(BlockPos core, int radius) {
		boolean changed = !core.equals(target) || boundRadius != radius;
		if (changed) {
			target = core.immutable();
			boundRadius = radius;
			cached = null;
			cachedLayout = null;
			flush.invalidate();
			ChunkUtil.markUnsaved(this);
		}
		owner.refresh(level, target);
		if (changed) {
			// Publish only after the fully replaced binding is queryable.
			Caps.invalidateCaps(level, worldPosition);
		}
		return changed;
	}

	/**
	 * Calls for any core other than the bound one are ignored. The flush is invalidated even when
	 * resolve found the cache still current.
	 */
	void publishLayout(APRCoreBlockEntity core) {
		if (!core.getBlockPos().equals(target)) return;
		if (owner.refresh(level, target)) ChunkUtil.markUnsaved(this);
		resolve();
		flush.invalidate();
	}

	@Nullable
	private APRCoreBlockEntity resolve() {
		// No chunk loading here: this also runs from capability queries.
		if (target == null) return null;
		APRCoreBlockEntity core = owner.get(level, target);
		if (core == null) return null;
		// Packs the port's offset from the core with the same encoding as the requirement keys. A
		// port at x 10 with the core at x 0 on the same y and z looks up key (10, 0, 0).
		long offset = BlockPos.asLong(worldPosition.getX() - target.getX(), worldPosition.getY() - target.getY(), worldPosition.getZ() - target.getZ());
		// A port that is not on a SUPPORT position acts as unbound, exposing no tanks and
		// accepting no fluid.
		if (core.requirements.get(offset) != APRRequirements.SUPPORT) return null;
		if (cached != core || cachedLayout != core.layoutIdentity()) {
			int index = core.chamberIndex(boundRadius);
			// A negative index means the core has no chamber with the bound radius, so the port
			// stays unresolved.
			if (index < 0) return null;
			chamber = index;
			cached = core;
			cachedLayout = core.layoutIdentity();
			receiving[0] = core.chamberInput(chamber);
			receiving[1] = core.coolant;
			sending[0] = core.chamberOutput(chamber);
			flush.invalidate();
		}
		return core;
	}

	/**
	 * No tanks are reported as owned here; fluid is reached only through the receiving and sending
	 * arrays and the chamber view.
	 */
	@Override public void forEachTank(Consumer<FluidTankNTM> visitor) {}
	@Override public int tankCount() { return 0; }
	@Override public FluidTankNTM tank(int index) { return NO_TANKS[index]; }
	/**
	 * An unresolved port returns NO_TANKS, so neighbours see nothing to fill or drain.
	 */
	@Override public FluidTankNTM[] getReceivingTanks() { return resolve() == null ? NO_TANKS : receiving; }
	@Override public FluidTankNTM[] getSendingTanks() { return resolve() == null ? NO_TANKS : sending; }

	@Override
	public OwnedFluidPort ownedFluidAccess(BlockPos local, @Nullable Direction side) {
		APRCoreBlockEntity core = resolve();
		return core == null ? OwnedFluidPort.none() : core.chamberView(chamber);
	}

	@Override
	public long transferFluid(net.minecraft.world.level.material.Fluid fluid,
							  net.minecraft.core.component.DataComponentPatch tag, int index, long amount) {
		APRCoreBlockEntity core = resolve();
		// With no core, the whole amount is returned as leftover.
		if (core == null) return amount;
		long left = FluidTankHandler.super.transferFluid(fluid, tag, index, amount);
		if (left != amount) core.tanksChanged();
		return left;
	}

	@Override
	public void useUpFluid(net.minecraft.world.level.material.Fluid fluid, net.minecraft.core.component.DataComponentPatch tag,
						   int index, long amount) {
		APRCoreBlockEntity core = resolve();
		if (core == null) return;
		// useUpFluid returns nothing, so the available amount is compared before and after the
		// call to tell whether the core must be notified.
		long before = getFluidAvailable(fluid, tag, index);
		FluidTankHandler.super.useUpFluid(fluid, tag, index, amount);
		if (before != getFluidAvailable(fluid, tag, index)) core.tanksChanged();
	}

	@Override public void declareFlush(FlushLanes lanes) {
		APRCoreBlockEntity core = resolve();
		// Declares a lane with the chamber view as owner, the chamber output as source, and all
		// six faces as outlets.
		if (core != null) lanes.add(core.chamberView(chamber), sending[0], FlushFaces.sixFaces());
	}

	@Override public void tickServer() {
		if (resolve() != null) flush.provide((ServerLevel)level, this);
	}

	@Override public void onGraphLoad(ServerLevel level) {
		if (target != null) owner.refresh(level, target);
	}

	/**
	 * The link is released after the base removal has run.
	 */
	@Override public void setRemoved() { super.setRemoved(); owner.release(); }

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		if (target != null) {
			output.putLong("core", target.asLong());
			output.putInt("radius", boundRadius);
		}
		// The link state is saved even when no core is bound.
		owner.save(output, "connected");
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		target = input.getLong("core").map(BlockPos::of).orElse(null);
		boundRadius = input.getIntOr("radius", 0);
		// A bound port with a radius outside MIN_RADIUS..MAX_RADIUS fails loading. An unbound save
		// reads radius 0 and is not checked.
		if (target != null && (boundRadius < APRPhysics.MIN_RADIUS || boundRadius > APRPhysics.MAX_RADIUS))
			throw new IllegalArgumentException("Invalid saved APR port radius " + boundRadius);
		owner.load(input, "connected");
	}
}

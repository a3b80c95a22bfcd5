/*
 * Runs a modular turbine as a block entity. assemble walks the blocks in front of the core along
 * the shaft, links each turbine component into a Slot, groups components into TurbineStages
 * between separating parts, and derives each stage's gear from its whirl and radius. On the
 * server, tickServer advances the rotor each tick using a governor on admission, a torque balance,
 * turbulence and a 20-tick generation total, and offers that tick's output as drainable energy.
 * After a load, stages come from the save, but attachSaved reattaches the components only once
 * their chunks can be read. Clients receive three sync units (summary, layout and tank state) and
 * build render frames from them; the trailing plumbing publishes, caches and replays those units.
 */
package com.cytavo.blockentity.machine.turbine;

import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.blockentity.BlockEntityTicks;
import com.hbm.blockentity.GraphResident;
import com.hbm.blockentity.Synced;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.blocks.multiblock.MultiblockFootprint;
import com.hbm.blocks.multiblock.MultiblockSurface;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.packet.PacketWire;
import com.hbm.packet.SyncAudience;
import com.hbm.packet.SyncBindings;
import com.hbm.packet.SyncUnitSchema;
import com.hbm.sound.SoundHandle;
import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.machine.turbine.TurbineComponentBlock;
import com.cytavo.capability.OwnedFluidPort;
import com.cytavo.control.ControlProvider;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFloat;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public final class TurbineCoreBlockEntity extends BlockEntity implements BlockEntityTicks, Synced, SyncUnitSchema, GraphResident, ControlProvider, EnergyHandler {
	/**
	 * Shared empty chunk list; leaveShafts treats a zero-length array as nothing filed.
	 */
	private static final long[] NO_CHUNKS = {};
	final List<Slot> slots = new ArrayList<>();
	final List<TurbineStage> stages = new ArrayList<>();
	final List<TurbinePowerPortBlockEntity> powerPorts = new ArrayList<>();
	/**
	 * The core is its own and only energy buffer, exposed as a one-element array.
	 */
	final EnergyHandler[] powerBuffers = {this};
	/**
	 * Holds two tanks per stage, laid out by rebuildStorage with the input first and the output
	 * second.
	 */
	FluidTankNTM[] tanks = {};
	/**
	 * Number of shaft positions in front of the core; 0 means not assembled. assemble and
	 * loadAdditional both keep it within 0 to 300.
	 */
	private int length;
	private int overdrive;
	private int stressTimer;
	private double weight;
	private double rps;
	private double turbulence;
	private double admission;
	private double governorIntegral;
	/**
	 * Never zero: compileGenerator restarts it at this value and adds 5.0 for each generator part.
	 */
	private double generatorLoad = 0.000001D;
	private double physicalEquilibrium;
	private double targetRps;
	private double driveTorque;
	private double generatorTorque;
	private double frictionTorque;
	private double windageTorque;
	/**
	 * Holds only the current tick's output. tickServer sets it equal to generated, and setPower
	 * can only lower it.
	 */
	private long power;
	private long generated;
	private long generatedPerSecond;
	/**
	 * Ring buffer holding the last 20 ticks of generation; generatedPerSecond is kept equal to its
	 * sum.
	 */
	private final long[] generationHistory = new long[20];
	private int historyCursor;
	private boolean surgeReason;
	private boolean inverseReason;
	private boolean stackReason;
	/**
	 * Set after loading an assembled turbine and cleared once attachSaved has relinked its
	 * components; tickServer does nothing while it is set.
	 */
	private boolean pendingAttach;
	private double previousAngle;
	private double angle;
	/**
	 * Replaced whole on each client tick; volatile, so any thread calling frame() sees the latest
	 * instance.
	 */
	private volatile TurbineFrame frame = TurbineFrame.EMPTY;
	/**
	 * Chunks returned by TurbineShafts.file at assembly, which leaveShafts hands back.
	 */
	private long[] filedChunks = NO_CHUNKS;
	/**
	 * Per-stage render data. Sync unit 1 rebuilds it, and unit 2 refreshes the consumption and
	 * flow markers.
	 */
	private TurbineFrame.Stage[] clientStageFrames = new TurbineFrame.Stage[0];
	public SoundHandle[] loopSounds = new SoundHandle[0];
	/**
	 * Incremented each time a layout unit is read on the client.
	 */
	public int clientAssemblyRevision;
	public int audioAssemblyRevision;

	/**
	 * Stops every looping sound and drops the handles, so a later call does not stop them twice.
	 */
	public void stopSounds() {
		for (SoundHandle sound : this.loopSounds) sound.stop();
		this.loopSounds = new SoundHandle[0];
	}

	/**
	 * Sounds stop first, then removal is recorded, then the shaft chunks are released (server side
	 * only), and finally the sync state is released and unwatched.
	 */
	@Override
	public void setRemoved() {
		this.stopSounds();
		super.setRemoved();
		if (this.level instanceof ServerLevel server) this.leaveShafts(server);
		this.com$hbm$blockentity$Synced$setRemoved();
	}

	public TurbineCoreBlockEntity(BlockPos pos, BlockState state) { super(CursedBlockEntities.MODULAR_TURBINE_CORE.get(), pos, state); }
	/**
	 * The turbine extends away from the FACING of the core block, hence the opposite direction.
	 */
	public Direction direction() { return this.getBlockState().getValue(MultiblockCoreBlock.FACING).getOpposite(); }
	public double rps() { return this.rps; }
	public double turbulence() { return this.turbulence; }
	public double weight() { return this.weight; }
	public int length() { return this.length; }
	public int overdrive() { return this.overdrive; }
	public long generated() { return this.generated; }
	public long power() { return this.power; }
	public double admission() { return this.admission; }
	public boolean surgeReason() { return this.surgeReason; }
	public boolean inverseReason() { return this.inverseReason; }
	public boolean stackReason() { return this.stackReason; }
	public TurbineFrame frame() { return this.frame; }
	/**
	 * A loaded turbine with a saved length still counts as unassembled until its components are
	 * reattached.
	 */
	public boolean assembled() { return this.length > 0 && !this.pendingAttach; }
	/**
	 * These energy methods make the core a drain-only source: max power equals current power, the
	 * receive rate is 0, and transferPower hands every offered amount back.
	 */
	@Override public long getPower() { return this.power; }
	@Override public long getMaxPower() { return this.power; }
	@Override public long getReceiveRate() { return 0L; }
	@Override public long transferPower(long amount) { return amount; }
	/**
	 * Clamping to the current value means callers can only take energy out. For example, with
	 * power at 300, setPower(500) leaves 300 and setPower(-5) leaves 0.
	 */
	@Override public void setPower(long amount) { this.power = Math.clamp(amount, 0L, this.power); }
	public void onEnergyChanged() {}

	/**
	 * Accepts tiers 1 to 3 only. A second install while a tier is present is ignored rather than
	 * replacing it, so removeOverdrive has to run first.
	 */
	public void installOverdrive(int tier) {
		if (tier < 1 || tier > 3) throw new IllegalArgumentException("Invalid turbine overdrive tier " + tier);
		if (this.overdrive != 0) return;
		this.overdrive = tier;
		this.markChanged();
		// Flags the same unit bit that tickServer uses for summary changes; overdrive is written
		// with the summary in unit 0.
		this.syncUnitsChanged(-1, 1L);
	}

	/**
	 * Returns the removed tier, or 0 when none was installed, in which case nothing is changed or
	 * flagged.
	 */
	public int removeOverdrive() {
		int previous = this.overdrive;
		if (previous == 0) return 0;
		this.overdrive = 0;
		this.markChanged();
		this.syncUnitsChanged(-1, 1L);
		return previous;
	}

	/**
	 * Tears the assembly down and resets generator load, governor integral and admission, but
	 * keeps rps, turbulence and overdrive. It returns at once when there is nothing to release, so
	 * the repeated calls from assemble and fail are cheap. It casts level to ServerLevel, so it is
	 * only for server use.
	 */
	public void disassemble() {
		if (this.length == 0 && this.stages.isEmpty() && this.slots.isEmpty()) return;
		// Iterates a copy, so any change retireCore makes to powerPorts cannot disturb the loop.
		for (TurbinePowerPortBlockEntity port : List.copyOf(this.powerPorts)) {
			port.retireCore(this);
		}
		// Slots whose member is not currently loaded have no entity to detach and are skipped.
		for (Slot slot : this.slots) {
			if (slot.member != null) slot.member.detach();
		}
		OwnedFluidPort.retireStorage(this, this.tanks);
		this.leaveShafts((ServerLevel) this.level);
		this.slots.clear();
		this.stages.clear();
		this.tanks = new FluidTankNTM[0];
		this.length = 0;
		this.weight = 0.0;
		this.generatorLoad = 0.000001D;
		this.governorIntegral = 0.0;
		this.admission = 0.0;
		this.pendingAttach = false;
		this.markChanged();
		// Flags every unit, because the layout, the tanks and the summary may all have changed.
		this.syncUnitsChanged(-1, 7L);
	}

	/**
	 * Returns null on success, or an AssemblyError naming two positions around the fault. Every
	 * failure disassembles again, so no half-built state remains. The walk starts one block in
	 * front of the core and ends at the first position holding no turbine component. For example,
	 * a separating part at shaft 0, non-separating parts at 1 and 2, a separating part at 3 and a
	 * plain block at 4 give length 4 and one stage with positions 1 and 2, which must then contain
	 * an identifying port and blades.
	 */
	public @Nullable AssemblyError assemble() {
		// Clears any previous assembly so that its links and tanks cannot survive into the new
		// walk.
		this.disassemble();
		Direction direction = this.direction();
		BlockPos previous = this.worldPosition;
		TurbinePart previousPart = TurbinePart.core();
		boolean previousSeparator = false;
		TurbineStage stage = null;
		BlockPos previousPort = null;
		ServerLevel server = (ServerLevel) this.level;
		BlockPos position;
		// shaft is the zero-based index of the position; position is shaft + 1 blocks in front of
		// the core.
		for (int shaft = 0;;shaft++) {
			position = this.worldPosition.relative(direction, shaft + 1);
			// The walk can examine shafts 0 to 300, and reaching shaft 301 fails. The end block
			// must therefore appear by shaft 300, so length never exceeds the 300 accepted on
			// load.
			if (shaft > 300) return this.fail(this.worldPosition, position, Error.TOO_LONG);
			var chunk = MultiblockCoreBlock.readableChunk(server, position.getX(), position.getZ());
			BlockState state = chunk == null ? null : chunk.getBlockState(position);
			// Resolves which multiblock core, if any, owns this cell, so a large component is
			// found from any of its cells.
			BlockPos owner = state == null ? null : MultiblockSurface.coreOfAny(this.level, position, state);
			var held = owner == null ? null : MultiblockCoreBlock.readableChunk(server, owner.getX(), owner.getZ());
			// An unreadable chunk here, or at the owning core, leaves the loop; the method then
			// disassembles and reports OPEN_END.
			if (state == null || owner != null && held == null) break;
			BlockEntity entity = held == null ? null : held.getBlockEntity(owner);
			if (entity instanceof TurbineComponentBlockEntity component) {
				// A multi-cell component covers several positions. Only its first position creates
				// a slot; later ones just advance previous.
				if (this.holds(component)) {
					previous = position;
					continue;
				}
				TurbinePart part = component.part();
				BlockPos core = component.getBlockPos();
				Direction partFacing = component.direction();
				// The component origin must lie on the shaft line across the horizontal axis, sit
				// shaftHeight below the shaft, and face along the same axis as the core.
				boolean aligned = direction.getAxis() == Direction.Axis.X ? core.getZ() == position.getZ() : core.getX() == position.getX();
				if (!aligned || core.getY() + part.shaftHeight() != position.getY() || partFacing.getAxis() != direction.getAxis()) return this.fail(previous, position, Error.NOT_ALIGNED);
				if (!part.compatible(previousPart)) return this.fail(previous, position, Error.INCOMPATIBLE_SIZE);
				Slot slot = new Slot(component, shaft);
				this.slots.add(slot);
				component.link(this, slot);
				this.weight += part.weight();
				// A separating part closes the current stage. An inline port right after another
				// separator opens or joins a stage instead of closing one. An inline port inside
				// an open stage joins that stage and then closes it.
				boolean separates = part.role().separates;
				if (part.role() == TurbinePart.Role.INLINE_PORT && previousSeparator) separates = false;
				boolean joins = !separates || part.role() == TurbinePart.Role.INLINE_PORT && stage != null;
				// The first part must separate; otherwise the shaft would begin with an open
				// stage.
				if (!separates && !previousSeparator && shaft == 0) return this.fail(previous, position, Error.OPEN_END);
				if (joins) {
					// Stages are created lazily, by the first joining part after a separator.
					if (stage == null) {
						stage = new TurbineStage();
						this.stages.add(stage);
					}
					stage.positions.add(shaft);
					slot.stage = stage;
					component.stage = stage;
					if (part.role() == TurbinePart.Role.BLADES) {
						// Records whether this blade row faces against the turbine direction; the
						// stage size follows the last blade row seen.
						stage.blades.put(shaft, partFacing != direction);
						stage.size = part.size();
					}
					// Only ports carrying an identifier set the stage's fluid. The first such port
					// decides the fluid, and every later one in the same stage must match it.
					if (component instanceof TurbineFluidPortBlockEntity port) {
						if (port.identifier() != null) {
							// The error spans from the last port that set an identifier to this
							// one.
							if (stage.type != null && (stage.type != port.identifier() || !stage.decompress)) return this.fail(previousPort, position, Error.IDENTIFIER_MISMATCH);
							stage.type = port.identifier();
							stage.decompress = true;
							previousPort = position;
							// The identifier must be a known steam type that has a decompressed
							// successor; otherwise the stage is rejected.
							if (TurbineSteam.index(stage.type) < 0) return this.fail(previous, position, Error.INVALID_IDENTIFIER);
							if (TurbineSteam.next(stage.type, true) == null) return this.fail(previous, position, Error.CANT_DECOMPRESS);
						}
					}
				}
				// Closing a stage checks that it received a fluid type and at least one blade row.
				if (separates) {
					if (stage != null) {
						AssemblyError error = this.validateStage(stage, previous);
						if (error != null) return error;
					}
					stage = null;
				}
				// Uses the role's own flag, not the inline-port override, so an inline port still
				// counts as a separator for the next part and for the end check.
				previousSeparator = part.role().separates;
				previousPart = part;
				previous = position;
				continue;
			}
			// A turbine block whose owner entity is not a component is reported apart from a plain
			// open end.
			if (state.getBlock() instanceof TurbineComponentBlock) return this.fail(previous, position, Error.BUG);
			// Reaching a non-turbine block is the normal end of the walk, but only if the last
			// part separates.
			if (!previousSeparator) return this.fail(previous, position, Error.OPEN_END);
			if (stage != null) {
				AssemblyError error = this.validateStage(stage, position);
				if (error != null) return error;
			}
			// length is the index of the first non-component position, which equals the number of
			// positions the turbine covers.
			this.length = shaft;
			for (TurbineStage current : this.stages) {
				current.initializeTanks();
				current.compile();
			}
			// The reference ratio is the authority-weighted geometric mean of inletWhirl / radius
			// over stages where both values are positive. Each such stage's baseGear is its own
			// ratio divided by that mean, and the other stages get 1.0. For example, two stages of
			// authority 1 with ratios 2 and 8 give a reference of 4 and gears of 0.5 and 2.0. When
			// no stage qualifies, baseGear is not assigned here.
			double weightedLog = 0.0;
			double totalAuthority = 0.0;
			for (TurbineStage current : this.stages) {
				if (current.inletWhirl <= 0.0 || current.radius <= 0.0) continue;
				weightedLog += current.authority * Math.log(current.inletWhirl / current.radius);
				totalAuthority += current.authority;
			}
			if (totalAuthority > 0.0) {
				double reference = Math.exp(weightedLog / totalAuthority);
				for (TurbineStage current : this.stages) {
					current.baseGear = current.inletWhirl > 0.0 && current.radius > 0.0
							? current.inletWhirl / current.radius / reference
							: 1.0;
				}
			}
			// Runs after initializeTanks for every stage, since it reads each stage's input and
			// output tanks.
			this.rebuildStorage();
			this.compileGenerator();
			this.fileShafts(server);
			this.markChanged();
			this.syncUnitsChanged(-1, 7L);
			return null;
		}
		// Reached only through the break above, when a chunk could not be read.
		this.disassemble();
		return new AssemblyError(previous, position, Error.OPEN_END);
	}

	/**
	 * Compares identity, so meeting the same entity again means one of its other cells.
	 */
	private boolean holds(TurbineComponentBlockEntity component) {
		for (Slot slot : this.slots) if (slot.member == component) return true;
		return false;
	}

	/**
	 * Keeps the filed chunks so that leaveShafts can release exactly these.
	 */
	private void fileShafts(ServerLevel server) { this.filedChunks = TurbineShafts.file(server, this, this.length); }

	private void leaveShafts(ServerLevel server) {
		if (this.filedChunks.length == 0) return;
		TurbineShafts.leave(server, this.worldPosition, this.filedChunks);
		this.filedChunks = NO_CHUNKS;
	}

	/**
	 * Both checks report the range from the stage's first position to end.
	 */
	private @Nullable AssemblyError validateStage(TurbineStage stage, BlockPos end) {
		if (stage.type == null) return this.fail(this.worldPosition.relative(this.direction(), stage.start() + 1), end, Error.NO_IDENTIFIER);
		if (stage.blades.isEmpty()) return this.fail(this.worldPosition.relative(this.direction(), stage.start() + 1), end, Error.NO_BLADES);
		return null;
	}

	/**
	 * Builds the error before disassembling and returns it from a local.
	 */
	private AssemblyError fail(BlockPos first, BlockPos second, Error reason) {
		AssemblyError error = new AssemblyError(first, second, reason);
		this.disassemble();
		return error;
	}

	/**
	 * Counts generator parts from the block state captured in each slot, so slots whose member is
	 * not loaded still count.
	 */
	private void compileGenerator() {
		this.generatorLoad = 0.000001D;
		for (Slot slot : this.slots) if (((TurbineComponentBlock) slot.state.getBlock()).part().role() == TurbinePart.Role.GENERATOR) this.generatorLoad += 5.0;
	}

	/**
	 * Flags only the tank-content unit, the same bit that tickServer raises for storage changes.
	 */
	void tanksChanged() {
		this.markChanged();
		this.syncUnitsChanged(-1, 4L);
	}

	private void rebuildStorage() {
		// Stage i's input sits at index 2i and its output at 2i + 1. Three stages give six tanks,
		// with stage 1's input at index 2.
		this.tanks = new FluidTankNTM[this.stages.size() * 2];
		for (int i = 0; i < this.stages.size(); i++) {
			TurbineStage stage = this.stages.get(i);
			this.tanks[i * 2] = stage.input;
			this.tanks[i * 2 + 1] = stage.output;
			stage.input.bindOwner(this);
			stage.output.bindOwner(this);
		}
		// Each slot has a live member here, because this runs right after assemble or attachSaved
		// has linked every slot.
		for (Slot slot : this.slots) {
			TurbineComponentBlockEntity member = slot.member;
			member.publishStage();
			if (member instanceof TurbineFluidPortBlockEntity port) port.rebuildView();
		}
	}

	/**
	 * Runs the rotor for one server tick. The old values are kept so that saving and syncing
	 * happen only when something actually changed.
	 */
	public void tickServer() {
		if (this.pendingAttach) return;
		// Fires the stress effect once every 70 ticks, starting on the first tick.
		if (this.stressTimer <= 0) {
			this.stressTimer = 70;
			TurbineEffects.stress((ServerLevel) this.level, this.worldPosition, this.direction(), this.length, this.rps);
		}
		this.stressTimer--;
		double oldRps = this.rps;
		double oldTurbulence = this.turbulence;
		double oldAdmission = this.admission;
		double oldIntegral = this.governorIntegral;
		long oldGenerated = this.generated;
		boolean oldSurge = this.surgeReason;
		boolean oldInverse = this.inverseReason;
		boolean oldStack = this.stackReason;
		boolean storageChanged = false;
		boolean savedStageChanged = false;
		double stackTurbulence = 0.0;
		this.surgeReason = false;
		this.inverseReason = false;
		this.stackReason = false;
		// generated and power restart at zero, so a turbine with no weight produces nothing this
		// tick.
		this.generated = 0L;
		this.power = 0L;
		this.windageTorque = 0.0;
		this.frictionTorque = 0.0;
		this.generatorTorque = 0.0;
		this.driveTorque = 0.0;
		this.targetRps = 0.0;
		// Weight comes only from assembled parts. A turbine with no parts skips the rotor model
		// but still decays its turbulence below.
		if (this.weight > 0.0) {
			// The governor is a PI controller that drives rps toward the governed speed plus the
			// overdrive boost.
			double governed = TurbineConfig.governedRps() + TurbineRotorMath.overdriveBoost(this.overdrive);
			double error = governed - this.rps;
			double proportional = error * 0.04;
			double unclamped = this.governorIntegral + proportional;
			double target = Math.clamp(unclamped, 0.0D, 1.0D);
			// The integral grows only when the output is unclamped, or when the error would pull a
			// clamped output back into range, which prevents wind-up. For example, with governed
			// 50, rps 40 and integral 0.2: the error is 10, the proportional term 0.4 and the
			// unclamped output 0.6 is in range, so the integral becomes 0.225 and the target
			// 0.625.
			if (target == unclamped || target <= 0.0D && error > 0.0D || target >= 1.0D && error < 0.0D) {
				this.governorIntegral += error * 0.0025;
			}
			target = Math.clamp(this.governorIntegral + proportional, 0.0D, 1.0D);
			// Admission moves toward the target by at most 0.02 per tick; starting from 0.5 toward
			// 0.625, it reaches 0.52.
			this.admission += Math.clamp(target - this.admission, -0.02, 0.02);
			double omega = this.rps * (Math.PI * 2.0);
			double intercept = 0.0;
			double slope = 0.0;
			// Over all stages, intercept sums torqueScale × inletWhirl × gear and slope sums
			// torqueScale × radius × gear². These feed the equilibrium solver, while drive torque
			// is summed per stage separately.
			for (TurbineStage stage : this.stages) {
				int oldInput = stage.input.getFill();
				int oldOutput = stage.output.getFill();
				int oldConsumed = stage.lastConsumed;
				double oldCarry = stage.opCarry;
				double oldBuffer = stage.bufferMass;
				double oldNominal = stage.nominalMass;
				// Compared before evaluate runs: the flow markers count as a storage change when a
				// non-empty set differs from the previous tick's set.
				boolean markersChanged = !stage.receiving.isEmpty() && !stage.receiving.equals(stage.previousReceiving);
				stage.evaluate(this.admission, TurbineConfig.governed());
				storageChanged |= oldInput != stage.input.getFill()
						|| oldOutput != stage.output.getFill()
						|| oldConsumed != stage.lastConsumed
						|| markersChanged;
				savedStageChanged |= oldCarry != stage.opCarry
						|| oldBuffer != stage.bufferMass
						|| oldNominal != stage.nominalMass;
				// Doubled share of reversed blade rows, applied only when the stage consumed
				// something this tick. For example, one reversed row out of four gives 1 × 2 / 4 =
				// 0.5, which is above 0.3, so inverseReason is set and turbulence rises by 0.5.
				double inverse = stage.wrongBlades * 2.0 / stage.blades.size() * Math.min(stage.lastConsumed, 1);
				this.inverseReason |= inverse > 0.3;
				this.turbulence = Math.min(this.turbulence + inverse, 100.0);
				// Keeps only the worst stage's stacking turbulence, which is added after the decay
				// below.
				stackTurbulence = Math.max(stackTurbulence, TurbineRotorMath.bladeStackTurbulence(
						stage.maxStacked,
						TurbineConfig.optimalLength(),
						stage.lastConsumed
				));
				// Scales each stage's normalized gear from assembly by 0.05 before use.
				double gear = stage.baseGear * 0.05;
				intercept += stage.torqueScale * stage.inletWhirl * gear;
				slope += stage.torqueScale * stage.radius * gear * gear;
				this.driveTorque += TurbineRotorMath.bladeDrive(
						omega, gear, stage.radius, stage.inletWhirl, stage.torqueScale
				);
			}
			this.physicalEquilibrium = TurbineRotorMath.equilibrium(
					intercept, slope,
					this.generatorLoad, Double.MAX_VALUE,
					0.7, 0.25,
					0.05, 0.01
			);
			// The speed the rotor would settle at, capped by the governed speed; surge later
			// compares it with the actual rps.
			this.targetRps = Math.min(this.physicalEquilibrium, governed);
			this.generatorTorque = TurbineRotorMath.generatorTorque(
					omega, this.generatorLoad, Double.MAX_VALUE
			);
			this.frictionTorque = TurbineRotorMath.frictionTorque(
					this.rps,
					0.7,
					0.25,
					0.05
			);
			this.windageTorque = TurbineRotorMath.windageTorque(
					this.rps, 0.01
			);
			// Integrates the torques over the rotor mass given by weight, bounded by the physical
			// equilibrium.
			this.rps = TurbineRotorMath.advanceBounded(
					this.rps,
					this.driveTorque,
					this.generatorTorque,
					this.frictionTorque,
					this.windageTorque,
					this.weight,
					0.8,
					this.physicalEquilibrium
			);
			// The same value becomes both the reported output and the drainable energy.
			this.power = this.generated = TurbineRotorMath.generated(
					this.generatorTorque, this.rps, 0.04
			);
		}
		double surge = TurbineRotorMath.surge(this.targetRps, this.rps, TurbineConfig.governedRps());
		// Turbulence decays by 0.8% plus 0.008 per tick and never drops below 0; for example, 50
		// becomes 49.592.
		this.turbulence = Math.max(this.turbulence - this.turbulence * 0.008 - 0.008, 0.0);
		this.turbulence = Math.min(this.turbulence + stackTurbulence, 100.0);
		// The load factor is the square root of generator torque divided by 10,000, so surge
		// weighs more under heavy load; at 10,000 torque the factor is 1.
		double loadFactor = Math.pow(Math.max(this.generatorTorque, 0.0) / 10_000.0, 0.5);
		this.turbulence = Math.min(this.turbulence + surge * TurbineConfig.surgeMultiplier()
				* Math.pow(loadFactor, 2.25), 100.0);
		this.surgeReason = surge > 0.3;
		this.stackReason = stackTurbulence > 0.3;
		// Turbulence drags the rotor: at 100 it removes 5% of rps per tick, and at 50 about 1.96%.
		this.rps -= this.rps * Math.pow(this.turbulence / 100.0, 1.35) * 0.05;
		// Sliding 20-tick total: the oldest entry is subtracted before the new value replaces it.
		// After 20 ticks at 100 each the total is 2000, and one tick at 0 lowers it to 1900.
		this.generatedPerSecond -= this.generationHistory[this.historyCursor];
		this.generationHistory[this.historyCursor] = this.generated;
		this.generatedPerSecond += this.generated;
		this.historyCursor = (this.historyCursor + 1) % 20;
		boolean summaryChanged = oldRps != this.rps || oldTurbulence != this.turbulence
				|| oldGenerated != this.generated || oldSurge != this.surgeReason
				|| oldInverse != this.inverseReason || oldStack != this.stackReason;
		// Any changed value, including governor and saved stage state, marks the chunk for saving;
		// only summary and storage changes are flagged for clients.
		if (summaryChanged || storageChanged || savedStageChanged || oldAdmission != this.admission
				|| oldIntegral != this.governorIntegral) {
			this.markChanged();
		}
		if (summaryChanged) this.syncUnitsChanged(-1, 1L);
		if (storageChanged) this.syncUnitsChanged(-1, 4L);
		// Sends to tracking players only if the sync layer has something new.
		this.networkPackNTTracking();
	}

	/**
	 * The client side only animates; rps and turbulence arrive through sync unit 0.
	 */
	public void tickClient() {
		this.previousAngle = this.angle;
		this.angle += TurbineRotorMath.visualDeltaAngle(this.rps);
		// Both angles drop by 360 together, so interpolation stays continuous: previous 359 and
		// current 363 become -1 and 3.
		if (this.angle >= 360.0) {
			this.angle -= 360.0;
			this.previousAngle -= 360.0;
		}
		this.frame = new TurbineFrame(
				this.previousAngle,
				this.angle,
				this.rps,
				this.turbulence,
				this.length,
				this.clientStageFrames
		);
		TurbineClientTickers.tick(this);
	}

	/**
	 * Called when a component entity loads. While a saved turbine waits to reattach, any such load
	 * triggers a full reattach attempt; otherwise, only an unlinked slot with this exact origin is
	 * relinked.
	 */
	void componentLoaded(TurbineComponentBlockEntity loaded) {
		if (this.pendingAttach) {
			this.attachSaved();
			return;
		}
		long origin = loaded.getBlockPos().asLong();
		for (Slot slot : this.slots) {
			if (slot.origin != origin) continue;
			if (slot.member == null) relink(slot, loaded);
			return;
		}
	}

	/**
	 * chunk is a packed chunk position. The core's own chunk checks every unlinked slot, while any
	 * other chunk checks only slots whose origin lies in it; x >> 4 and z >> 4 give the chunk
	 * coordinates.
	 */
	void chunkReadable(long chunk) {
		if (this.pendingAttach) {
			this.attachSaved();
			return;
		}
		ServerLevel server = (ServerLevel) this.level;
		boolean own = chunk == net.minecraft.world.level.ChunkPos.pack(this.worldPosition);
		for (Slot slot : this.slots) {
			if (slot.member != null) continue;
			int x = net.minecraft.core.BlockPos.getX(slot.origin);
			int z = net.minecraft.core.BlockPos.getZ(slot.origin);
			if (!own && net.minecraft.world.level.ChunkPos.pack(x >> 4, z >> 4) != chunk) continue;
			var hostChunk = MultiblockCoreBlock.readableChunk(server, x, z);
			if (hostChunk != null
					&& hostChunk.getBlockEntity(net.minecraft.core.BlockPos.of(slot.origin))
							instanceof TurbineComponentBlockEntity member) {
				this.relink(slot, member);
			}
		}
	}

	/**
	 * Relinks only if the entity still names this core, has the same shaft index, the exact block
	 * state captured in the slot and the same port identifier, and still physically spans the
	 * shaft. Otherwise the slot stays empty.
	 */
	private void relink(Slot slot, TurbineComponentBlockEntity member) {
		if (!this.worldPosition.equals(member.controllerPosition())
				|| member.shaftIndex() != slot.shaft
				|| member.getBlockState() != slot.state
				|| member instanceof TurbineFluidPortBlockEntity port
						&& port.identifier() != slot.identifier
				|| !this.physicalMember(member, slot.shaft)) return;
		member.link(this, slot);
		member.publishStage();
		if (member instanceof TurbineFluidPortBlockEntity port) port.rebuildView();
	}

	/**
	 * Rechecks the multiblock geometry without walking the whole shaft. The origin must line up
	 * under the shaft and its footprint must cover the slot's first position. Every footprint cell
	 * on the shaft line must be within range, hold the expected block and not be owned by another
	 * core.
	 */
	private boolean physicalMember(TurbineComponentBlockEntity component, int shaft) {
		if (shaft < 0 || shaft >= this.length
				|| component.direction().getAxis() != this.direction().getAxis()) return false;
		BlockPos origin = component.getBlockPos();
		BlockPos first = this.worldPosition.relative(this.direction(), shaft + 1);
		TurbineComponentBlock block = (TurbineComponentBlock) component.getBlockState().getBlock();
		MultiblockFootprint.Layout footprint = block.footprint(
				component.getBlockState().getValue(MultiblockCoreBlock.FACING)
		);
		if (origin.getY() + component.part().shaftHeight() != this.worldPosition.getY()
				|| this.direction().getAxis() == Direction.Axis.X
						&& origin.getZ() != this.worldPosition.getZ()
				|| this.direction().getAxis() == Direction.Axis.Z
						&& origin.getX() != this.worldPosition.getX()
				|| !footprint.contains(
						first.getX() - origin.getX(),
						first.getY() - origin.getY(),
						first.getZ() - origin.getZ()
				)) return false;
		// Skips cells that are off the core's height or shaft line and checks only the cells on
		// it.
		for (int i = 0; i < footprint.offsets.length; i++) {
			BlockPos cell = origin.offset(net.minecraft.core.BlockPos.of(footprint.offsets[i]));
			if (cell.getY() != this.worldPosition.getY()
					|| this.direction().getAxis() == Direction.Axis.X
							&& cell.getZ() != this.worldPosition.getZ()
					|| this.direction().getAxis() == Direction.Axis.Z
							&& cell.getX() != this.worldPosition.getX()) continue;
			// Axial distance from the core along the facing: facing east (step X of 1) with the
			// core at x 100 and the cell at x 103 gives 3. It must lie between 1 and length.
			int at = (cell.getX() - this.worldPosition.getX()) * this.direction().getStepX()
					+ (cell.getZ() - this.worldPosition.getZ()) * this.direction().getStepZ();
			if (at <= 0 || at > this.length) return false;
			BlockState actual = ChunkUtil.blockStateIfLoaded(this.level, cell);
			if (actual == null || !MultiblockFootprint.matches(actual, footprint.states[i])) return false;
			long owner = MultiblockSurface.recordedCorePacked(
					(ServerLevel) this.level, cell.getX(), cell.getY(), cell.getZ()
			);
			// A cell recorded under another core means those blocks now belong to a different
			// multiblock.
			if (MultiblockSurface.hasCore(owner) && owner != origin.asLong()) return false;
		}
		return true;
	}

	/**
	 * Rebuilds the slots after loading, from the saved length and stages. An unreadable chunk
	 * returns with pendingAttach still set, so a later load retries. A position with no owner or
	 * no component entity means the structure changed, and the turbine disassembles.
	 */
	private void attachSaved() {
		ServerLevel server = (ServerLevel) this.level;
		List<TurbineComponentBlockEntity> found = new ArrayList<>();
		for (int shaft = 0; shaft < this.length; shaft++) {
			BlockPos position = this.worldPosition.relative(this.direction(), shaft + 1);
			var chunk = MultiblockCoreBlock.readableChunk(server, position.getX(), position.getZ());
			if (chunk == null) return;
			BlockPos owner = MultiblockSurface.coreOfAny(this.level, position, chunk.getBlockState(position));
			if (owner == null) {
				this.disassemble();
				return;
			}
			var ownerChunk = MultiblockCoreBlock.readableChunk(server, owner.getX(), owner.getZ());
			if (ownerChunk == null) return;
			BlockEntity entity = ownerChunk.getBlockEntity(owner);
			if (!(entity instanceof TurbineComponentBlockEntity component)) {
				this.disassemble();
				return;
			}
			// A multi-cell component is met at several positions but gets only one slot.
			if (!found.contains(component)) found.add(component);
		}
		for (TurbineComponentBlockEntity component : found) {
			// The shaft index is the component origin's axial distance minus one: with the core at
			// x 100 facing east and the origin at x 104, shaft is 3.
			int shaft = (component.getBlockPos().getX() - this.worldPosition.getX()) * this.direction().getStepX()
					+ (component.getBlockPos().getZ() - this.worldPosition.getZ()) * this.direction().getStepZ() - 1;
			Slot slot = new Slot(component, shaft);
			// Attaches the slot to the saved stage that lists its shaft; parts outside every stage
			// keep a null stage.
			for (TurbineStage stage : this.stages) {
				if (stage.positions.contains(shaft)) {
					slot.stage = stage;
					break;
				}
			}
			this.slots.add(slot);
			component.link(this, slot);
		}
		// Generator load is not saved, so it is recomputed here before the tanks are rebuilt and
		// ticking resumes.
		this.compileGenerator();
		this.rebuildStorage();
		this.pendingAttach = false;
	}

	/**
	 * When a loaded turbine joins its graph, its shaft chunks are filed again before the
	 * components are reattached.
	 */
	public void onGraphLoad(ServerLevel server) {
		if (!this.pendingAttach) return;
		this.fileShafts(server);
		this.attachSaved();
	}

	public void onGraphDetach(ServerLevel server) { this.disassemble(); }

	@Override
	public void preRemoveSideEffects(BlockPos pos, BlockState state) {
		// Drops the installed overdrive as an item, then clears the tier so it cannot be dropped
		// twice.
		if (this.overdrive != 0) {
			net.minecraft.world.Containers.dropItemStack(
					this.level, pos.getX(), pos.getY(), pos.getZ(),
					new net.minecraft.world.item.ItemStack(
							com.cytavo.blocks.machine.turbine.TurbineCoreBlock.overdriveItem(
									this.overdrive
							)
					)
			);
			this.overdrive = 0;
		}
		this.disassemble();
		super.preRemoveSideEffects(pos, state);
	}

	/**
	 * Saves rotor and governor state plus each stage. Slots are not saved; attachSaved rebuilds
	 * them from the world.
	 */
	@Override
	protected void saveAdditional(ValueOutput out) {
		super.saveAdditional(out);
		out.putDouble("rps", this.rps);
		out.putDouble("turbulence", this.turbulence);
		out.putInt("overdrive", this.overdrive);
		out.putInt("length", this.length);
		out.putDouble("weight", this.weight);
		out.putDouble("admission", this.admission);
		out.putDouble("integral", this.governorIntegral);
		// Stages go under child keys stage0, stage1 and so on, and stageCount tells load how many
		// to read.
		out.putInt("stageCount", this.stages.size());
		for (int i = 0; i < this.stages.size(); i++) {
			this.stages.get(i).save(out.child("stage" + i));
		}
	}

	@Override
	protected void loadAdditional(ValueInput in) {
		super.loadAdditional(in);
		this.rps = in.getDoubleOr("rps", 0.0);
		this.turbulence = in.getDoubleOr("turbulence", 0.0);
		this.overdrive = in.getIntOr("overdrive", 0);
		this.length = in.getIntOr("length", 0);
		this.weight = in.getDoubleOr("weight", 0.0);
		this.admission = in.getDoubleOr("admission", 0.0);
		this.governorIntegral = in.getDoubleOr("integral", 0.0);
		int count = in.getIntOr("stageCount", 0);
		// Rejects saved values outside the accepted ranges: at most 300 positions and 150 stages,
		// overdrive 0 to 3, finite non-negative rps and weight, turbulence 0 to 100, admission 0
		// to 1, and a finite integral.
		if (this.length < 0 || this.length > 300 || count < 0 || count > 150
				|| this.overdrive < 0 || this.overdrive > 3
				|| !Double.isFinite(this.rps) || this.rps < 0.0
				|| !Double.isFinite(this.weight) || this.weight < 0.0
				|| !Double.isFinite(this.turbulence) || this.turbulence < 0.0 || this.turbulence > 100.0
				|| !Double.isFinite(this.admission) || this.admission < 0.0 || this.admission > 1.0
				|| !Double.isFinite(this.governorIntegral)) {
			throw new IllegalArgumentException("Invalid saved modular turbine");
		}
		this.stages.clear();
		for (int i = 0; i < count; i++) this.stages.add(TurbineStage.load(in.childOrEmpty("stage" + i)));
		// An assembled turbine waits for attachSaved before it ticks.
		this.pendingAttach = this.length > 0;
	}

	/**
	 * Mask covering every unit this schema writes.
	 */
	@Override public long syncUnitMask() { return 7L; }

	public void writeSyncUnit(int unit, ByteBuf out) {
		// Unit 0 is the running summary: speed, turbulence, weight, generation, overdrive, and the
		// three reason flags packed into one byte as bits 1, 2 and 4.
		if (unit == 0) {
			out.writeDouble(this.rps).writeDouble(this.turbulence).writeDouble(this.weight)
					.writeLong(this.generated).writeByte(this.overdrive)
					.writeByte(
							(this.surgeReason ? 1 : 0)
							| (this.inverseReason ? 2 : 0)
							| (this.stackReason ? 4 : 0)
					);
		} else if (unit == 1) {
			// Unit 1 is the layout: length and stage count, then for each stage its steam index,
			// size, decompress flag, base gear and shaft positions.
			out.writeShort(this.length).writeShort(this.stages.size());
			for (TurbineStage stage : this.stages) {
				out.writeByte(TurbineSteam.index(stage.type))
						.writeByte(stage.size)
						.writeBoolean(stage.decompress)
						.writeDouble(stage.baseGear);
				out.writeShort(stage.positions.size());
				for (int position : stage.positions) out.writeShort(position);
			}
		} else if (unit == 2) {
			// Unit 2 is runtime state: for each stage, both tanks, the last consumption and the
			// sorted flow markers.
			out.writeShort(this.stages.size());
			for (TurbineStage stage : this.stages) {
				stage.input.packetSerialize(out);
				stage.output.packetSerialize(out);
				out.writeInt(stage.lastConsumed);
				// Sorting makes the bytes independent of the set's iteration order.
				int[] receiving = stage.previousReceiving.toIntArray();
				Arrays.sort(receiving);
				out.writeShort(receiving.length);
				for (int position : receiving) out.writeShort(position);
			}
		} else {
			throw new IllegalArgumentException("Unknown turbine unit " + unit);
		}
	}

	/**
	 * Mirrors writeSyncUnit field for field, and rejects oversized counts before allocating
	 * anything.
	 */
	public void readSyncUnit(int unit, ByteBuf in) {
		if (unit == 0) {
			this.rps = in.readDouble();
			this.turbulence = in.readDouble();
			this.weight = in.readDouble();
			this.generated = in.readLong();
			this.overdrive = in.readUnsignedByte();
			int reasons = in.readUnsignedByte();
			this.surgeReason = (reasons & 1) != 0;
			this.inverseReason = (reasons & 2) != 0;
			this.stackReason = (reasons & 4) != 0;
		} else if (unit == 1) {
			// Lets readers of clientAssemblyRevision notice that a new layout has arrived.
			this.clientAssemblyRevision++;
			this.length = in.readUnsignedShort();
			int count = in.readUnsignedShort();
			if (this.length > 300 || count > 150) throw new IllegalArgumentException("Oversized turbine synchronization");
			this.stages.clear();
			// A new layout discards the old stages. Client stages get zero-capacity tanks that
			// unit 2 fills, and their frames start with zero consumption and no markers.
			this.clientStageFrames = new TurbineFrame.Stage[count];
			for (int i = 0; i < count; i++) {
				TurbineStage stage = new TurbineStage();
				stage.type = TurbineSteam.fluid(in.readUnsignedByte());
				stage.size = in.readUnsignedByte();
				stage.decompress = in.readBoolean();
				stage.baseGear = in.readDouble();
				int positions = in.readUnsignedShort();
				if (positions > 300) throw new IllegalArgumentException("Oversized turbine stage");
				for (int j = 0; j < positions; j++) stage.positions.add(in.readUnsignedShort());
				stage.input = new FluidTankNTM(0);
				stage.output = new FluidTankNTM(0);
				this.stages.add(stage);
				this.clientStageFrames[i] = new TurbineFrame.Stage(
						stage.size,
						0,
						stage.positions.toIntArray(),
						new int[0]
				);
			}
		} else if (unit == 2) {
			int count = in.readUnsignedShort();
			// Unit 2 depends on the stage list built by unit 1, so a mismatched count is rejected.
			if (count != this.stages.size()) throw new IllegalArgumentException("Turbine runtime state precedes its assembly");
			TurbineFrame.Stage[] nextFrames = new TurbineFrame.Stage[count];
			for (int i = 0; i < count; i++) {
				TurbineStage stage = this.stages.get(i);
				stage.input.packetDeserialize(in);
				stage.output.packetDeserialize(in);
				stage.lastConsumed = in.readInt();
				stage.previousReceiving.clear();
				int receiving = in.readUnsignedShort();
				// A stage can never have more markers than positions.
				if (receiving > stage.positions.size()) throw new IllegalArgumentException("Invalid turbine flow markers");
				for (int j = 0; j < receiving; j++) stage.previousReceiving.add(in.readUnsignedShort());
				// Positions carry over from the layout frame; only consumption and markers change.
				nextFrames[i] = new TurbineFrame.Stage(
						stage.size,
						stage.lastConsumed,
						this.clientStageFrames[i].positions(),
						stage.previousReceiving.toIntArray()
				);
			}
			this.clientStageFrames = nextFrames;
		} else {
			throw new IllegalArgumentException("Unknown turbine unit " + unit);
		}
	}

	/**
	 * Reports generation as the 20-tick total rather than the current tick's value.
	 */
	@Override
	public Map<String, DataValue> getQueryData() {
		return Map.of(
				"rps", new DataValueFloat((float) this.rps),
				"turbulence", new DataValueFloat((float) this.turbulence),
				"generated", new DataValueFloat(this.generatedPerSecond)
		);
	}

	@Override public net.minecraft.core.BlockPos getControlPos() { return this.worldPosition; }
	@Override public net.minecraft.world.level.Level getControlWorld() { return this.level; }

	// SyncSource plumbing.
	private int hbm$syncDirty = 3;
	/**
	 * The version rises with each new publication, and the sent version records the last one sent
	 * out; together with the dirty bits they gate network sends.
	 */
	private int hbm$syncVersion;
	private int hbm$syncSentVersion;
	private boolean hbm$syncBound;
	private boolean hbm$syncWatched = true;
	private boolean hbm$syncedOnce;
	private net.minecraft.nbt.CompoundTag hbm$syncInitial;
	private int hbm$syncInitialVersion;
	private long hbm$syncUnits;
	private long hbm$syncClientUnitRevision;
	private com.hbm.packet.SyncUnitState hbm$syncUnitState;
	private com.hbm.packet.SyncUnitState.Snapshot hbm$syncPublishedUnits;

	public final boolean syncBound() { return this.hbm$syncBound; }

	/**
	 * ORs the mask into the dirty bits; bit 1 also marks every schema unit as pending.
	 */
	@Override
	public final void syncChanged(int mask) {
		this.hbm$syncDirty |= mask;
		if ((mask & 1) != 0
				&& this instanceof SyncUnitSchema schema) {
			this.hbm$syncUnits |= schema.syncUnitMask();
		}
	}

	/**
	 * Records only units inside syncUnitMask, and only when bit 1 is part of the mask; a mask of
	 * -1 sets every dirty bit.
	 */
	@Override
	public final void syncUnitsChanged(int mask, long units) {
		if ((mask & 1) != 0
				&& this instanceof SyncUnitSchema schema) {
			this.hbm$syncUnits |= units & schema.syncUnitMask();
		}
		this.hbm$syncDirty |= mask;
	}

	/**
	 * Sets the low three dirty bits.
	 */
	public final void markSyncEvent() { this.hbm$syncDirty |= 7; }

	/**
	 * A block entity can only be the root of a sync tree, so binding it under another source
	 * always fails.
	 */
	public final void bindSync(com.hbm.packet.SyncSource owner, int sourceId) {
		throw new IllegalStateException("A block entity cannot be another snapshot's child");
	}

	public final void unbindSync(com.hbm.packet.SyncSource owner) {
		throw new IllegalStateException("A block entity cannot be another snapshot's child");
	}

	private void hbm$syncBind() {
		if (this.hbm$syncBound) return;
		SyncBindings.bindFields(this);
		this.hbm$syncBound = true;
	}

	/**
	 * Sends nothing while unwatched, or when bit 1 is clear and the current version has already
	 * been sent.
	 */
	public void networkPackNT(int range) {
		if (!this.hbm$syncWatched) return;
		if ((this.hbm$syncDirty & 1) == 0 && this.hbm$syncSentVersion == this.hbm$syncVersion) return;
		net.minecraft.world.level.Level level = this.getLevel();
		if (level == null || level.isClientSide()) return;
		var server = (net.minecraft.server.level.ServerLevel) level;
		// A null publication means either nobody tracks the position or there is nothing new.
		var publication = this.hbm$syncGated(server);
		if (publication == null) return;
		this.hbm$syncedOnce = true;
		com.hbm.packet.BeSyncTable.refresh(publication, this, server, this.getBlockPos(),
				net.minecraft.core.registries.BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(this.getType()),
				range, (Object) this instanceof SyncAudience audience ? audience : null);
	}

	public void networkPackNTTracking() {
		if (!this.hbm$syncWatched) return;
		if ((this.hbm$syncDirty & 1) == 0 && this.hbm$syncSentVersion == this.hbm$syncVersion) return;
		net.minecraft.world.level.Level level = this.getLevel();
		if (level == null || level.isClientSide()) return;
		var server = (net.minecraft.server.level.ServerLevel) level;
		var publication = this.hbm$syncGated(server);
		if (publication != null) {
			PacketWire.sendSyncTracking(
					publication,
					server,
					this.getBlockPos(),
					net.minecraft.core.registries.BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(
							this.getType()
					)
			);
		}
	}

	/**
	 * Forces a send of the current snapshot even if its version has already gone out.
	 */
	public final void syncToTracking() {
		net.minecraft.world.level.Level level = this.getLevel();
		if (level == null || level.isClientSide()) return;
		var server = (net.minecraft.server.level.ServerLevel) level;
		var publication = this.hbm$syncGated(server, true);
		if (publication != null) {
			PacketWire.sendSyncTracking(
					publication,
					server,
					this.getBlockPos(),
					net.minecraft.core.registries.BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(
							this.getType()
					)
			);
		}
	}

	/**
	 * Only marks the chunk unsaved; sync flags are raised separately through syncUnitsChanged.
	 */
	public void markChanged() { ChunkUtil.markUnsaved(this); }
	/**
	 * Publishes pending units when bit 1 is dirty or nothing has been published yet; otherwise it
	 * returns the cached snapshot. In relay mode it skips the local publish and uses the captured
	 * state's snapshot. The version rises only when the snapshot object changes, and the first
	 * publication registers this entity with SyncWire.
	 */
	private com.hbm.packet.SyncUnitState.Snapshot hbm$syncUnitSnapshot(SyncUnitSchema schema) {
		this.hbm$syncBind();
		if (!this.hbm$syncRelays()) {
			if ((this.hbm$syncDirty & 1) != 0
					|| this.hbm$syncPublishedUnits == null) {
				if (this.hbm$syncUnitState == null) this.hbm$syncUnitState = new com.hbm.packet.SyncUnitState(schema);
				this.hbm$syncUnitState.publish(this.hbm$syncUnits,
						(this.hbm$syncDirty & 4) != 0);
			}
			else return this.hbm$syncPublishedUnits;
		}
		this.hbm$syncUnits = 0L;
		// Clears dirty bits 1 and 4 along with the pending units; bit 2, which the update tag
		// uses, survives.
		this.hbm$syncDirty &= ~5;
		var current = this.hbm$syncUnitState.snapshot();
		if (this.hbm$syncPublishedUnits == current) return current;
		if (this.hbm$syncPublishedUnits == null) com.hbm.packet.SyncWire.retain(this);
		this.hbm$syncPublishedUnits = current;
		this.hbm$syncVersion++;
		return current;
	}

	/**
	 * Returns the unit state to capture into only in replay-compatible mode on a client or a
	 * replay server; otherwise null.
	 */
	private com.hbm.packet.SyncUnitState hbm$syncCapture(SyncUnitSchema schema) {
		if (!com.hbm.packet.SyncWire.replayCompat()) return null;
		var level = this.getLevel();
		if (level == null || (!level.isClientSide()
				&& !(level.getServer() instanceof com.hbm.packet.WireReplayServer))) return null;
		if (this.hbm$syncUnitState == null)
			this.hbm$syncUnitState = new com.hbm.packet.SyncUnitState(schema);
		return this.hbm$syncUnitState;
	}

	/**
	 * Relay mode means replay compatibility is on, the unit state is captured, and the code runs
	 * on the server side.
	 */
	private boolean hbm$syncRelays() {
		return com.hbm.packet.SyncWire.replayCompat()
				&& this.hbm$syncUnitState != null && this.hbm$syncUnitState.captured()
				&& !this.getLevel().isClientSide();
	}

	private com.hbm.packet.SyncUnitState.Snapshot hbm$syncGated(net.minecraft.server.level.ServerLevel server) {
		return this.hbm$syncGated(server, false);
	}

	private com.hbm.packet.SyncUnitState.Snapshot hbm$syncGated(
			net.minecraft.server.level.ServerLevel server,
			boolean forceFull
	) {
		// With no player tracking the position, watching stops and a previously sent table entry
		// is evicted once; the next tracked call publishes again.
		if (this instanceof SyncUnitSchema schema) {
			if (!com.hbm.packet.PacketWire.hasPlayersTracking(server, this.getBlockPos())) {
				this.syncWatching(false);
				if (this.hbm$syncedOnce) {
					this.hbm$syncedOnce = false;
					com.hbm.packet.BeSyncTable.evict(server, this.getBlockPos(), this);
				}
				return null;
			}
			var publication = this.hbm$syncUnitSnapshot(schema);
			// Returns null when this version was already sent, unless forceFull is set.
			if (!forceFull && this.hbm$syncSentVersion == this.hbm$syncVersion) return null;
			this.hbm$syncSentVersion = this.hbm$syncVersion;
			return publication;
		}
		return null;
	}

	private void hbm$syncRemove() {
		this.releaseSync();
		this.syncWatching(false);
	}

	/**
	 * Returns all sync bookkeeping to its starting values and releases everything held outside the
	 * entity.
	 */
	public final void releaseSync() {
		if ((Object) this instanceof com.hbm.packet.BlobSynced blobSource) blobSource.syncBlob().release();
		this.hbm$syncClientUnitRevision = 0L;
		if (this.getLevel() instanceof net.minecraft.server.level.ServerLevel positionServer)
			PacketWire.dropSyncPosition(positionServer, this.getBlockPos(), this);
		if (this.getLevel() instanceof net.minecraft.server.level.ServerLevel evictServer) {
			this.hbm$syncedOnce = false;
			com.hbm.packet.BeSyncTable.evict(evictServer, this.getBlockPos(), this);
		}
		if (this.hbm$syncPublishedUnits != null) {
			this.hbm$syncPublishedUnits = null;
			com.hbm.packet.SyncWire.release(this);
		}
		if (this.hbm$syncUnitState != null) this.hbm$syncUnitState.release();
		this.hbm$syncUnitState = null;
		this.hbm$syncUnits = 0L;
		this.hbm$syncInitial = null;
		// 3 restores the dirty bits a new entity starts with.
		this.hbm$syncDirty = 3;
		this.hbm$syncWatched = true;
		if (this.hbm$syncBound) {
			com.hbm.packet.SyncBindings.unbindFields(this);
			this.hbm$syncBound = false;
		}
	}

	public final void syncWatching(boolean watching) {
		this.hbm$syncWatched = watching;
		if ((Object) this instanceof com.hbm.packet.BlobSynced blobSource) blobSource.syncBlob().watching(watching);
	}

	/**
	 * Reads the hbmSync bytes: a VarLong revision, the unit bodies and the initial extras, with
	 * nothing left over. On the client it then reports the received sync to ClientSyncRecovery.
	 */
	private void hbm$syncLoad(net.minecraft.world.level.storage.ValueInput in) {
		var data = in.read("hbmSync", com.mojang.serialization.Codec.BYTE_BUFFER);
		if (data.isEmpty()) return;
		var bytes = io.netty.buffer.Unpooled.wrappedBuffer(data.get());
		try {
			long revision = net.minecraft.network.VarLong.read(bytes);
			SyncUnitSchema schema = (SyncUnitSchema) this;
			var capture = this.hbm$syncCapture(schema);
			if (capture == null) com.hbm.packet.SyncUnitFrame.readUnits(schema, bytes, true);
			else com.hbm.packet.SyncUnitFrame.readUnits(schema, bytes, true, capture,
					this.level.isClientSide()
							? revision
							: com.hbm.packet.SyncWire.nextRevision());
			schema.readInitialExtras(bytes);
			if (capture != null && !this.level.isClientSide()) {
				schema.afterRelayedSyncUnits(schema.syncUnitMask(), true);
			} else {
				schema.afterInitialSyncUnits();
			}
			if (bytes.isReadable()) throw new io.netty.handler.codec.DecoderException("Trailing machine sync unit data");
			// A negative revision still causes applyUnitSync to treat targets up to its absolute
			// value as already applied, but no diff base can match it, so only a base-0 frame with
			// a higher target is accepted next.
			this.hbm$syncClientUnitRevision = schema.initialMatchesSyncUnits() ? revision : -revision;
		} finally {
			bytes.release();
		}
		if (this.level != null && this.level.isClientSide()) {
			int parts = (Object) this instanceof com.hbm.packet.BlobSynced ? 3 : 1;
			com.hbm.client.ClientSyncRecovery.received(this.getBlockPos(), parts);
		}
	}

	/**
	 * Loads recorded frame and blob bytes on a replay server. It returns false when the server is
	 * not a replay server or neither record exists, so normal loading proceeds.
	 */
	private boolean hbm$syncRecorded(net.minecraft.world.level.storage.ValueInput in) {
		if (!(this.getLevel() instanceof net.minecraft.server.level.ServerLevel server)
				|| !(server.getServer() instanceof com.hbm.packet.WireReplayServer replay))
			return false;
		var frame = in.read("hbmSyncFrame", com.mojang.serialization.Codec.BYTE_BUFFER);
		var blob = in.read("hbmSyncBlob", com.mojang.serialization.Codec.BYTE_BUFFER);
		if (frame.isEmpty() && blob.isEmpty()) return false;
		if (frame.isPresent()) {
			if (!(this instanceof SyncUnitSchema schema))
				throw new io.netty.handler.codec.DecoderException("Recorded unit state without a schema");
			if (this.hbm$syncUnitState == null)
				this.hbm$syncUnitState = new com.hbm.packet.SyncUnitState(schema);
			if (this.hbm$syncUnitState.snapshot() == null)
				this.hbm$syncUnitState.publish(schema.syncUnitMask());
			var bytes = io.netty.buffer.Unpooled.wrappedBuffer(frame.get());
			try {
				boolean full = bytes.readBoolean();
				long units = com.hbm.packet.SyncUnitFrame.readUnits(
						schema, bytes, full, this.hbm$syncUnitState,
						com.hbm.packet.SyncWire.nextRevision());
				if (bytes.isReadable())
					throw new io.netty.handler.codec.DecoderException("Trailing machine sync unit data");
				// After relayed units, a replay that skips viewer ticks is asked to resend this
				// entity once it catches up.
				if (schema.afterRelayedSyncUnits(units, false) && replay.skipsViewerTicks())
					replay.resendWhenCaughtUp(this);
			} finally {
				bytes.release();
			}
		}
		if (blob.isPresent()) {
			if (!((Object) this instanceof com.hbm.packet.BlobSynced source))
				throw new io.netty.handler.codec.DecoderException("Recorded blob without a carrier");
			var bytes = io.netty.buffer.Unpooled.wrappedBuffer(blob.get());
			try {
				source.syncBlob().ingest(bytes);
			} finally {
				bytes.release();
			}
			source.flushSyncBlob();
		}
		return true;
	}

	@Override
	public void loadWithComponents(net.minecraft.world.level.storage.ValueInput in) {
		// Recorded replay data replaces normal loading entirely.
		if (com.hbm.packet.SyncWire.replayCompat() && this.hbm$syncRecorded(in)) return;
		super.loadWithComponents(in);
		this.hbm$syncLoad(in);
	}

	@Override
	public void loadCustomOnly(net.minecraft.world.level.storage.ValueInput in) {
		super.loadCustomOnly(in);
		this.hbm$syncLoad(in);
	}

	/**
	 * Applies a unit frame on the client. A target at or below the stored revision counts as
	 * already applied and returns true. A diff whose base differs from the stored revision returns
	 * false. Base 0 marks a full initial frame.
	 */
	public final boolean applyUnitSync(long target, long base, ByteBuf in) {
		if (!(this instanceof SyncUnitSchema schema)) return false;
		if (target <= Math.abs(this.hbm$syncClientUnitRevision)) return true;
		if (base != 0L && base != this.hbm$syncClientUnitRevision) return false;
		var capture = this.hbm$syncCapture(schema);
		if (capture == null) {
			if (base == 0L) com.hbm.packet.SyncUnitFrame.readInitial(schema, in);
			else com.hbm.packet.SyncUnitFrame.read(schema, in);
		} else if (base == 0L) {
			com.hbm.packet.SyncUnitFrame.readUnits(
					schema, in, true, capture, target);
			schema.afterInitialSyncUnits();
		} else {
			schema.afterSyncUnits(com.hbm.packet.SyncUnitFrame.readUnits(
					schema, in, false, capture, target));
		}
		if (in.isReadable()) throw new io.netty.handler.codec.DecoderException("Trailing machine sync unit data");
		this.hbm$syncClientUnitRevision = target;
		return true;
	}

	/**
	 * Sends this entity's state to one player, either as the vanilla block entity data packet when
	 * the layout allows it, or as a retained unit frame followed by any blob.
	 */
	public final void syncTo(net.minecraft.server.level.ServerPlayer player) {
		if (!(this instanceof SyncUnitSchema schema)) return;
		if ((com.hbm.packet.SyncWire.initialLayout(this.getClass())
				& 2) != 0
				&& schema.initialMatchesSyncUnits()) {
			com.hbm.packet.ChunkTrackerIndex.beginInitial(player);
			try {
				player.connection.send(ClientboundBlockEntityDataPacket.create(this));
			} finally {
				com.hbm.packet.ChunkTrackerIndex.endInitial();
			}
			return;
		}
		var publication = this.hbm$syncUnitSnapshot(schema);
		int type = net.minecraft.core.registries.BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(this.getType());
		// base(0L) chooses the frame base for a viewer with no prior state.
		long viewer = publication.base(0L);
		long units = publication.selectedUnits(viewer);
		PacketWire.sendTo(
				publication.retainFrame(this.getBlockPos().asLong(), type, viewer, units),
				player
		);
		com.hbm.packet.ChunkTrackerIndex.snapshotSent(
				player, this, publication.revision());
		if ((Object) this instanceof com.hbm.packet.BlobSynced source) source.syncBlob().sendFull(player);
	}

	@Override
	public net.minecraft.nbt.CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider lookup) {
		if (!(this instanceof SyncUnitSchema schema)) return super.getUpdateTag(lookup);
		// In replay mode, a client rebuilds its tag from the unit state it received.
		if (com.hbm.packet.SyncWire.replayCompat() && this.getLevel() != null && this.getLevel().isClientSide()) return this.hbm$syncReceivedTag(lookup, schema);
		return this.hbm$syncUnitUpdateTag(lookup, schema);
	}

	private net.minecraft.nbt.CompoundTag hbm$syncReceivedTag(
			net.minecraft.core.HolderLookup.Provider lookup, SyncUnitSchema schema
	) {
		var tag = super.getUpdateTag(lookup);
		var state = this.hbm$syncUnitState;
		var received = state == null ? null : state.snapshot();
		if (received == null) return tag;
		var scratch = com.hbm.packet.SyncWire.SCRATCH.get();
		scratch.clear();
		net.minecraft.network.VarLong.write(scratch, received.revision());
		received.writeBody(schema.syncUnitMask(), scratch);
		schema.writeInitialExtras(scratch);
		var bytes = new byte[scratch.readableBytes()];
		scratch.getBytes(scratch.readerIndex(), bytes);
		tag.putByteArray("hbmSync", bytes);
		return tag;
	}

	/**
	 * Builds the hbmSync bytes in the update tag. The cached tag is reused while the version is
	 * unchanged and either the full layout applies without layout bit 2, or dirty bit 2 is clear
	 * outside relay mode.
	 */
	private net.minecraft.nbt.CompoundTag hbm$syncUnitUpdateTag(
			net.minecraft.core.HolderLookup.Provider lookup, SyncUnitSchema schema
	) {
		this.hbm$syncBind();
		var publication = this.hbm$syncUnitSnapshot(schema);
		int layout = com.hbm.packet.SyncWire.initialLayout(this.getClass());
		boolean full = (layout & 1) != 0
				|| this.hbm$syncRelays();
		if (this.hbm$syncInitial != null && this.hbm$syncInitialVersion == this.hbm$syncVersion
				&& (full
				&& (layout & 2) == 0
				|| (this.hbm$syncDirty & 2) == 0
				&& !this.hbm$syncRelays())) {
			this.hbm$syncDirty &= ~2;
			com.hbm.packet.ChunkTrackerIndex.initialSnapshot(
					this, publication, schema.initialMatchesSyncUnits());
			return this.hbm$syncInitial;
		}
		var scratch = com.hbm.packet.SyncWire.SCRATCH.get();
		scratch.clear();
		net.minecraft.network.VarLong.write(scratch, publication.revision());
		// A full body writes every unit from the publication; otherwise SyncUnitFrame.writeInitial
		// writes the initial form.
		if (full) publication.writeBody(schema.syncUnitMask(), scratch);
		else com.hbm.packet.SyncUnitFrame.writeInitial(schema, scratch);
		schema.writeInitialExtras(scratch);
		var bytes = new byte[scratch.readableBytes()];
		scratch.getBytes(scratch.readerIndex(), bytes);
		var tag = super.getUpdateTag(lookup);
		tag.putByteArray("hbmSync", bytes);
		this.hbm$syncDirty &= ~2;
		this.hbm$syncInitialVersion = this.hbm$syncVersion;
		com.hbm.packet.ChunkTrackerIndex.initialSnapshot(
				this, publication, schema.initialMatchesSyncUnits());
		this.hbm$syncInitial = tag;
		return tag;
	}

	/**
	 * Sync goes through syncToTracking, so vanilla itself gets no packet.
	 */
	public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getUpdatePacket() {
		if (!(this instanceof SyncUnitSchema)) return null;
		this.syncToTracking();
		return null;
	}

	private void com$hbm$blockentity$Synced$setRemoved() { this.hbm$syncRemove(); }
	/**
	 * Re-enables the watching that removal turned off.
	 */
	@Override
	public void clearRemoved() {
		super.clearRemoved();
		this.syncWatching(true);
	}


	/**
	 * Reasons for assembly failure, carried in AssemblyError.
	 */
	public enum Error {
		OPEN_END, NOT_ALIGNED, INCOMPATIBLE_SIZE, BUG, NO_IDENTIFIER,
		IDENTIFIER_MISMATCH, CANT_DECOMPRESS, INVALID_IDENTIFIER, NO_BLADES, TOO_LONG
	}

	/**
	 * first and second are the two positions bounding the fault, usually the last good part and
	 * the offending one.
	 */
	public record AssemblyError(BlockPos first, BlockPos second, Error reason) {}

	/**
	 * A shaft position can be unloaded while its block is intact. Retaining the captured
	 * block state lets reconstruction distinguish that case from block replacement.
	 */
	static final class Slot {
		/**
		 * Packed position of the component's origin, used to match loading entities and readable
		 * chunks.
		 */
		final long origin;
		final int shaft;
		/**
		 * relink compares a member's current state with this captured instance by reference.
		 */
		final BlockState state;
		/**
		 * The port's identifier at assembly time; relink rejects a port whose identifier has since
		 * changed.
		 */
		final @Nullable Fluid identifier;
		/**
		 * Set to the stage whose positions contain this shaft; stays null for parts outside every
		 * stage.
		 */
		@Nullable TurbineStage stage;
		@Nullable TurbineComponentBlockEntity member;

		Slot(TurbineComponentBlockEntity component, int shaft) {
			this.origin = component.getBlockPos().asLong();
			this.shaft = shaft;
			this.state = component.getBlockState();
			this.identifier = component instanceof TurbineFluidPortBlockEntity port ? port.identifier() : null;
		}
	}
}

/*
 * Holds one control rod's position, target, name and height. The top, unstacked piece is the live
 * rod: each server tick it moves its position toward the target and registers as a control
 * endpoint. A stacked piece passes its state to the column's top piece through inherit, then drops
 * its block entity once it has no payloads. Breaking the top piece unstacks the piece below and
 * passes state down to it. Targets arrive through target(), either from reactor group control or
 * from pwr_ctrl_set_level events.
 */
package com.cytavo.blockentity.machine.pwr;

import com.hbm.blockentity.AudioLoop;
import com.hbm.sound.SoundHandle;
import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.machine.pwr.PWRColumnBlock;
import com.cytavo.blocks.machine.pwr.PWRControlBlock;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlEventSystem;
import com.cytavo.control.ControlEvents;
import com.cytavo.control.ControlProvider;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFloat;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A control rod column piece: position, target, height and name replicate through sync unit 1; only the top
 * (unstacked) piece of a column moves in {@code tickServer()}.
 */
public final class PWRControlBlockEntity extends PWRComponentBlockEntity implements PWRControlHost, ControlProvider, AudioLoop {

	public static final String DEFAULT_NAME = "00.Unsorted";

	/**
	 * Until client code replaces this factory, createAudioLoop throws.
	 */
	public static Function<PWRControlBlockEntity, SoundHandle> CLIENT_AUDIO = e -> {
		throw new IllegalStateException("PWR control client audio factory not installed");
	};

	@Override
	public SoundHandle createAudioLoop() {return CLIENT_AUDIO.apply(this);}

	@Override
	public SoundHandle rebootAudio(SoundHandle wrapper) {
		wrapper.start(this.getBlockPos());
		return wrapper;
	}

	/**
	 * position and target are fractions from 0 to 1, as target() enforces. They are volatile so
	 * that reads on other threads see the latest write.
	 */
	private volatile double position;
	private volatile double target;
	private volatile int height = 1;
	private volatile String name = DEFAULT_NAME;
	/**
	 * Starts true so the first server tick re-reads the block state and the column height.
	 */
	private boolean heightDirty = true;
	/** Set once a target or name has been assigned; an assigned column is not overwritten by {@link #inherit}. */
	private boolean configured;
	/** Mirrors {@code !stacked} of the current block state; registered with the control event system while true. */
	private boolean endpointActive;
	private SoundHandle audio;

	public PWRControlBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
		// Only the initial flag is taken from the constructor state; registration with the event
		// system waits for refreshEndpoint, once a server level exists.
		this.endpointActive = !state.getValue(PWRColumnBlock.STACKED);
	}

	@Override
	public double pwrControlPosition() {return position;}

	public double targetPosition() {return target;}

	public int height() {return height;}

	public String rodName() {return name;}

	public boolean active() {return !getBlockState().getValue(PWRColumnBlock.STACKED);}

	/**
	 * Sets this column's target, mirroring the group target the reactor holds for it.
	 */
	public void target(double value) {
		// NaN, infinities and values outside 0 to 1 all throw.
		if (!Double.isFinite(value) || value < 0D || value > 1D)
			throw new IllegalArgumentException("Invalid PWR control target " + value);
		// An unconfigured rod is still updated even when the value matches, so it becomes
		// configured and inherit can no longer overwrite it.
		if (target == value && configured) return;
		target = value;
		configured = true;
		markChanged();
		// Mask 2L marks sync unit 1, the unit this class writes.
		syncUnitsChanged(-1, 2L);
	}

	public void rename(String newName) {
		if (name.equals(newName) && configured) return;
		name = newName;
		configured = true;
		markChanged();
		syncUnitsChanged(-1, 2L);
	}

	@Override
	public boolean controlEndpointActive() {return endpointActive;}

	private void refreshEndpoint() {
		if (!(level instanceof ServerLevel)) return;
		// An unloaded chunk gives null, which leaves the endpoint inactive and unregistered.
		BlockState cur = ChunkUtil.blockStateIfLoaded(level, worldPosition);
		endpointActive = cur != null && cur.getBlock() instanceof PWRControlBlock && !cur.getValue(PWRColumnBlock.STACKED);
		ControlEventSystem sys = ControlEventSystem.get(level);
		if (endpointActive) sys.addControllable(this);
		else sys.removeControllable(this);
	}

	@Override
	public void loaded() {
		refreshEndpoint();
		super.loaded();
	}

	@Override
	public void geometryChanged() {
		super.geometryChanged();
		heightDirty = true;
		// A geometry change can flip the stacked flag, so the height and the endpoint are
		// re-evaluated.
		refreshEndpoint();
	}

	private void inherit(PWRControlBlockEntity source) {
		if (configured) return;
		// A configured source counts as a change even when every value matches, so the copied
		// configured flag is saved.
		boolean changed = position != source.position || target != source.target || !name.equals(source.name)
				|| source.configured;
		position = source.position;
		target = source.target;
		name = source.name;
		configured = source.configured;
		heightDirty = true;
		// A height of 0 is treated as unknown: the old height is kept and no height resync is
		// sent.
		int sourceHeight = ((PWRColumnBlock)getBlockState().getBlock()).height(level, worldPosition);
		boolean heightChanged = sourceHeight != 0 && height != sourceHeight;
		if (sourceHeight != 0) height = sourceHeight;
		if (changed) markChanged();
		if (changed || heightChanged) syncUnitsChanged(-1, 2L);
	}

	@Override
	public void tickServer() {
		if (heightDirty) {
			BlockState state = ChunkUtil.blockStateIfLoaded(level, worldPosition);
			// With the chunk unloaded the tick is skipped; heightDirty stays true, so the state is
			// retried on the next tick.
			if (state == null) return;
			setBlockState(state);
		}
		tickOwner();
		PWRColumnBlock col = (PWRColumnBlock)getBlockState().getBlock();
		// A stacked piece never moves. It hands its state to the top piece, then removes itself
		// once it has no payloads; otherwise it keeps syncing.
		if (!active()) {
			BlockPos topPos = col.top(level, worldPosition);
			if (topPos != null && PWRComponentBlockEntity.loaded((ServerLevel)level, topPos) instanceof PWRControlBlockEntity upper && upper != this) {
				upper.inherit(this);
				if (payloads().isEmpty()) {
					// Clients tracking this piece are synced before the block entity is removed.
					syncToTracking();
					level.removeBlockEntity(worldPosition);
					return;
				}
			}
			networkPackNTTracking();
			return;
		}
		if (heightDirty) {
			int h = col.height(level, worldPosition);
			// An unknown height defers both the height update and any movement to a later tick.
			if (h == 0) return;
			heightDirty = false;
			if (height != h) {
				height = h;
				syncUnitsChanged(-1, 2L);
			}
		}
		// The step shrinks as the column grows, so speed in blocks per second stays fixed. A
		// modern rod of height 2 moves 0.0055 per tick.
		double next = PWRControlCoverage.move(position, target, height, col.modern);
		if (next != position) {
			position = next;
			markChanged();
			syncUnitsChanged(-1, 2L);
		}
		networkPackNTTracking();
	}

	@Override
	public void preRemoveSideEffects(BlockPos pos, BlockState state) {
		if (level instanceof ServerLevel world && active()) {
			// The piece below, if it is the same block, becomes the new top: it is unstacked with
			// flag 3, so neighbours update and clients are told, and then it inherits this rod's
			// state.
			BlockState below = ChunkUtil.blockStateIfLoaded(level, pos.below());
			if (below != null && below.is(state.getBlock())) {
				removed();
				level.setBlock(pos.below(), below.setValue(PWRColumnBlock.STACKED, false), 3);
				if (PWRComponentBlockEntity.loaded(world, pos.below()) instanceof PWRControlBlockEntity lower)
					lower.inherit(this);
			}
		}
		super.preRemoveSideEffects(pos, state);
	}

	public void tickClient() {
		// Loops the movement sound while the rod travels towards its target.
		audioLoop(active() && target != position, 0.0175F, 0.75F);
		// Clients also discard stacked pieces' block entities once those have no payloads.
		if (!active() && payloads().isEmpty()) level.removeBlockEntity(worldPosition);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putDouble("rod_position", position);
		output.putDouble("rod_target", target);
		output.putString("rod_name", name);
		output.putBoolean("rod_configured", configured);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		position = input.getDoubleOr("rod_position", 0D);
		target = input.getDoubleOr("rod_target", 0D);
		name = input.getStringOr("rod_name", DEFAULT_NAME);
		configured = input.getBooleanOr("rod_configured", false);
		// Height is not saved; it is recomputed on the first tick after loading.
		heightDirty = true;
	}

	@Override
	public long syncUnitMask() {
		// Adds sync unit 1 to whatever units the parent already syncs.
		return super.syncUnitMask() | (1L << 1);
	}

	@Override
	public void writeSyncUnit(int unit, ByteBuf buf) {
		if (unit != 1) {
			super.writeSyncUnit(unit, buf);
			return;
		}
		// Field order and types must match readSyncUnit exactly: double, double, int, UTF-8
		// string.
		buf.writeDouble(position);
		buf.writeDouble(target);
		buf.writeInt(height);
		ByteBufCodecs.STRING_UTF8.encode(buf, name);
	}

	@Override
	public void readSyncUnit(int unit, ByteBuf buf) {
		if (unit != 1) {
			super.readSyncUnit(unit, buf);
			return;
		}
		position = buf.readDouble();
		target = buf.readDouble();
		height = buf.readInt();
		name = ByteBufCodecs.STRING_UTF8.decode(buf);
	}

	@Override
	public void receiveEvent(BlockPos from, ControlEvent e) {
		// The event level is in percent. For example, 150 becomes 1.0 and -5 becomes 0 after
		// dividing by 100 and clamping.
		if (e.name.equals("pwr_ctrl_set_level"))
			target(Math.clamp(e.get(ControlEvents.LEVEL).value() / 100D, 0D, 1D));
	}

	@Override
	public Map<String, DataValue> getQueryData() {
		// Reports the actual position as a percent, not the target.
		return Map.of("level", new DataValueFloat((float)(position * 100D)));
	}

	@Override
	public List<String> getInEvents() {
		return List.of("pwr_ctrl_set_level");
	}

	@Override
	public BlockPos getControlPos() {return worldPosition;}

	@Override
	public Level getControlWorld() {return level;}

	public void audioLoop(boolean running, float volume) {
		audio = AudioLoop.loop(this, audio, running, volume, 0F, false);
	}

	public void audioLoop(boolean running, float volume, float pitch) {
		audio = AudioLoop.loop(this, audio, running, volume, pitch, true);
	}

	private void audioRemove() {
		audioLoop(false, 0F);
	}

	@Override
	public void setRemoved() {
		// Stops any running movement sound loop when the entity is removed.
		super.setRemoved();
		audioRemove();
	}
}

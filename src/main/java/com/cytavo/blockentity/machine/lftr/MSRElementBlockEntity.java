/*
 * This element of the molten salt reactor heats its own tank from nearby elements each server
 * tick. It first checks that its recorded controller still claims it, dropping the restriction if
 * not, then runs fuel decay on its tank. It then reacts with elements on the twelve diagonal edge
 * neighbours and with the first element found along each of the six axes. A restriction value in
 * [0,1] and the controller position are set together through restrict, saved, and synced to
 * clients as sync unit 1.
 */
package com.cytavo.blockentity.machine.lftr;

import com.hbm.handler.radiation.RadiationSystemNT;
import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.inventory.fluid.TaggedFluidTank;

import io.netty.buffer.ByteBuf;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public final class MSRElementBlockEntity extends MSRBlockEntity {
	/** Position of the controlling block; saved, but not synced to clients. */
	private @Nullable BlockPos control;
	private volatile double restriction;

	public MSRElementBlockEntity(BlockPos position,BlockState state) {
		super(CursedBlockEntities.MSR_ELEMENT.get(),position,state,1000,TaggedFluidTank.FillMode.EXACT);
	}

	public @Nullable BlockPos controller() { return control; }
	public double restriction() { return restriction; }
	/**
	 * Throws for NaN, infinity or values outside [0,1]. An identical owner and value returns
	 * early, so repeated calls do not re-mark or re-sync. Mask 2L is the bit that the sync methods
	 * below handle as unit 1.
	 */
	public void restrict(@Nullable BlockPos owner, double value) {
		if (!Double.isFinite(value) || value < 0 || value > 1) throw new IllegalArgumentException("Invalid MSR restriction "+value);
		if (Objects.equals(control,owner) && restriction == value) return;
		control = owner;
		restriction = value;
		markChanged();
		syncUnitsChanged(-1,2L);
	}

	/**
	 * Returns null when the chunk is not loaded, which makes callers stop scanning. A disguised
	 * MSRArbitraryBlockEntity counts as its display state for the moderator and
	 * radiation-resistance checks.
	 */
	private @Nullable BlockState effectiveState(BlockPos position) {
		BlockState state = ChunkUtil.blockStateIfLoaded(level,position);
		if (state == null) return null;
		BlockEntity entity = ChunkUtil.blockEntityIfLoaded(level,position);
		return entity instanceof MSRArbitraryBlockEntity arbitrary ? arbitrary.displayState() : state;
	}
	/**
	 * Matches "graphite" only as a whole word in the registry path: the characters on both sides
	 * must not be lowercase a–z. For example, "block_graphite" and "graphite_bricks" match, but
	 * "nongraphite" does not. The loop resumes at at+1 so that a later occurrence can still match.
	 */
	private static boolean moderator(BlockState state) {
		String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
		for (int at = path.indexOf("graphite"); at >= 0; at = path.indexOf("graphite",at+1)) {
			int end = at+"graphite".length();
			char before = at == 0 ? '_' : path.charAt(at-1);
			char after = end == path.length() ? '_' : path.charAt(end);
			if ((before < 'a' || before > 'z') && (after < 'a' || after > 'z')) return true;
		}
		return false;
	}
	private @Nullable MSRElementBlockEntity target(BlockPos position, BlockState state) {
		// A reflector returns this element, so the element reacts with its own tank as the
		// partner.
		if (state.is(CursedBlocks.LWR_REFLECTOR.get())) return this;
		BlockEntity entity = ChunkUtil.blockEntityIfLoaded(level,position);
		return entity instanceof MSRElementBlockEntity element ? element : null;
	}
	private void react(MSRElementBlockEntity other, double distance, double multiplier) {
		MSRReactions.react(tank,other.tank,baseTemperature(tank.contents()),restriction,other.restriction,distance,multiplier);
	}
	/**
	 * Walks up to four blocks outward. A moderator anywhere on the path, including the block that
	 * is hit, raises the multiplier from 0.5 to 2. The first element found ends the walk. Because
	 * target is checked before radiation resistance, a resistant element or reflector still
	 * reacts, but a resistant non-element blocks everything beyond it.
	 */
	private void line(Direction direction) {
		boolean moderated = false;
		for (int distance = 1; distance <= 4; distance++) {
			BlockPos position = worldPosition.relative(direction,distance);
			BlockState state = effectiveState(position);
			if (state == null) return;
			if (moderator(state)) moderated = true;
			MSRElementBlockEntity other = target(position,state);
			if (other != null) {
				react(other,distance,moderated ? 2 : 0.5);
				return;
			}
			if (RadiationSystemNT.isRadResistant(state)) return;
		}
	}
	/**
	 * Covers the four diagonal corners in the plane of the two directions, always at distance 2.
	 * The two blocks adjacent to both this block and the corner must be loaded and not radiation
	 * resistant, and either of them being a moderator switches the multiplier to 2.
	 */
	private void corners(Direction first, Direction second) {
		for (int firstStep : new int[] { -1, 1 }) for (int secondStep : new int[] { -1, 1 }) {
			BlockState stateA = effectiveState(worldPosition.relative(first,firstStep));
			BlockState stateB = effectiveState(worldPosition.relative(second,secondStep));
			if (stateA == null || stateB == null) continue;
			BlockPos corner = worldPosition.relative(first,firstStep).relative(second,secondStep);
			if (RadiationSystemNT.isRadResistant(stateA) || RadiationSystemNT.isRadResistant(stateB)) continue;
			BlockState state = effectiveState(corner);
			if (state == null) continue;
			MSRElementBlockEntity other = target(corner,state);
			if (other == null) continue;
			boolean moderated = moderator(stateA) || moderator(stateB);
			react(other,2,!moderated ? 0.5 : 2);
		}
	}
	/**
	 * Does nothing while the controller's chunk is unloaded. Otherwise, a missing control entity,
	 * or one that no longer controls this position, clears both owner and restriction through
	 * restrict.
	 */
	private void validateController() {
		if (control == null) return;
		BlockState state = ChunkUtil.blockStateIfLoaded(level,control);
		if (state == null) return;
		BlockEntity entity = ChunkUtil.blockEntityIfLoaded(level,control);
		if (!(entity instanceof MSRControlBlockEntity owner) || !owner.controls(worldPosition)) restrict(null,0);
	}
	@Override public void tickServer() {
		super.tickServer();
		if (isRemoved()) return;
		validateController();
		MSRReactions.decay(tank);
		// The three plane pairs give 4 corners each, covering all 12 edge-diagonal neighbours.
		corners(Direction.EAST,Direction.UP);
		corners(Direction.NORTH,Direction.UP);
		corners(Direction.EAST,Direction.SOUTH);
		// Decay runs before any reaction, so this tick's reactions use the already-decayed
		// mixture.
		for (Direction direction : Direction.VALUES) line(direction);
		networkPackNTTracking();
	}

	@Override protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putDouble("restriction",restriction);
		// No key is written when there is no controller; loading then restores null.
		if (control != null) output.putLong("controller",control.asLong());
	}
	@Override protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		restriction = input.getDoubleOr("restriction",0);
		control = input.getLong("controller").map(BlockPos::of).orElse(null);
	}
	@Override public long syncUnitMask() { return super.syncUnitMask() | 2L; }
	@Override public void writeSyncUnit(int unit, ByteBuf output) {
		if (unit == 1) output.writeDouble(restriction);
		else super.writeSyncUnit(unit,output);
	}
	@Override public void readSyncUnit(int unit, ByteBuf input) {
		if (unit == 1) restriction = input.readDouble();
		else super.readSyncUnit(unit,input);
	}
	@Override public void preRemoveSideEffects(BlockPos position, BlockState state) {
		// The controller is notified before super runs, while this block's state is still present.
		if (control != null && ChunkUtil.blockEntityIfLoaded(level,control) instanceof MSRControlBlockEntity owner) owner.geometryChanged();
		super.preRemoveSideEffects(position,state);
	}
}

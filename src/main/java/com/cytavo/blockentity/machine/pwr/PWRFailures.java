/*
 * Turns a PWR reactor failure into world damage. explode snapshots the assembled reactor into a
 * Capture: the sorted member positions, the bounding box, the mean center, the component and fuel
 * entities, and the corium each loaded rod column would become. It then opens a failure call
 * through PWRFailureCalls, picks a severity, and applies gas, explosions, fallout and radiation. A
 * finally block closes fuel consumption and the call even when a stage throws. spill handles one
 * leaking fuel column and escalates to explode when the gathered coolant is gaseous; block changes
 * go through write.
 */
package com.cytavo.blockentity.machine.pwr;

import com.hbm.blocks.ModBlocks;
import com.hbm.data.MobData;
import com.hbm.explosion.BlockConversionTable;
import com.hbm.extprop.PlayerState;
import com.hbm.handler.radiation.RadiationSystemNT;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.trait.FluidTraitSimple;
import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.pwr.PWRColumnBlock;
import com.cytavo.blocks.machine.pwr.PWRPassiveBlock;
import com.cytavo.items.machine.CytavoFuelItem;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

final class PWRFailures {
	private PWRFailures() {}

	/**
	 * Snapshot handed to each severity stage; corium is keyed by packed BlockPos longs, with one
	 * entry for each cell of each loaded rod column.
	 */
	record Capture(
			ServerLevel level,
			PWRStorage payload,
			List<BlockPos> members,
			List<PWRComponentBlockEntity> carriers,
			List<PWRFuelBlockEntity> fuel,
			Long2ObjectOpenHashMap<BlockState> corium,
			Vec3 center,
			int minX, int minY, int minZ,
			int maxX, int maxY, int maxZ,
			int toughness) {
		Vec3 blastCenter() { return center.add(0.5D, 0.5D, 0.5D); }
		/**
		 * Mean of the three box extents, each padded by 6; for example a 3 by 5 by 3 reactor gives
		 * (9 + 11 + 9) / 3, about 9.67.
		 */
		double size() {
			return (maxX - minX + 1 + 6
					+ maxY - minY + 1 + 6
					+ maxZ - minZ + 1 + 6) / 3.0D;
		}
	}

	static BlockState corium(CytavoFuelItem rod) {
		return rod.definition.balecorium
				? CursedBlocks.BALECORIUM_FLUID.get().defaultBlockState()
				: ModBlocks.CORIUM.get().defaultBlockState();
	}

	/**
	 * Entry without a gas spill; returns false when the failure is refused and true once every
	 * stage has run.
	 */
	static boolean explode(PWRComponentBlockEntity trigger, @Nullable CytavoFuelItem nuke, int forceLevel) {
		return explode(trigger, nuke, forceLevel, null);
	}

	private static boolean explode(
			PWRComponentBlockEntity trigger,
			@Nullable CytavoFuelItem nuke,
			int forceLevel,
			@Nullable CytavoFuelItem gasSpill
	) {
		if (forceLevel < 0 || forceLevel > 3) throw new IllegalArgumentException("PWR failure level outside0..3");
		// Refused while a fuel transfer transaction is open, so a failure never starts in the
		// middle of one.
		if (PWRFuelTransfer.transactionOpen()) return false;
		trigger.diagnoseNow();
		PWRStorage payload = trigger.gathered();
		PWRTopology.Result topology = trigger.topology;
		// Without a stored payload and a complete, non-empty topology there is nothing to capture,
		// so the call is refused.
		if (payload == null || topology == null || !topology.complete() || topology.members().isEmpty()) return false;
		ServerLevel level = (ServerLevel)trigger.getLevel();
		ArrayList<BlockPos> members = new ArrayList<>();
		for (long member : topology.members()) members.add(BlockPos.of(member));
		// Sorting fixes the member walk order, so stages write blocks in the same order on every
		// call.
		members.sort(Comparator.naturalOrder());
		ArrayList<PWRComponentBlockEntity> carriers = new ArrayList<>();
		ArrayList<PWRFuelBlockEntity> fuels = new ArrayList<>();
		Long2ObjectOpenHashMap<BlockState> corium = new Long2ObjectOpenHashMap<>();
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
		Vec3 center = Vec3.ZERO;
		for (BlockPos member : members) {
			BlockState state = ChunkUtil.blockStateIfLoaded(level, member);
			// One unloaded member aborts the whole failure before any block is written.
			if (state == null) return false;
			minX = Math.min(minX, member.getX());
			minY = Math.min(minY, member.getY());
			minZ = Math.min(minZ, member.getZ());
			maxX = Math.max(maxX, member.getX());
			maxY = Math.max(maxY, member.getY());
			maxZ = Math.max(maxZ, member.getZ());
			// Each lower corner is weighted by 1 / size, giving the mean position; members (0,0,0)
			// and (2,0,0) give (1,0,0), and blastCenter then gives (1.5,0.5,0.5).
			center = center.add(Vec3.atLowerCornerOf(member).scale(1.0D / members.size()));
			PWRComponentBlockEntity carrier = PWRComponentBlockEntity.loaded(level, member);
			if (carrier != null) carriers.add(carrier);
			if (carrier instanceof PWRFuelBlockEntity fuel) {
				// A fuel block that is already failing makes this call refuse.
				if (fuel.failureInProgress()) return false;
				fuels.add(fuel);
				ItemStack item = fuel.localFuel();
				if (item.getItem() instanceof CytavoFuelItem rod) {
					// A rod column spans height cells from the member downwards; a zero height
					// aborts the capture.
					int height = ((PWRColumnBlock)state.getBlock()).height(level, member);
					if (height == 0) return false;
					for (int cell = 0; cell < height; cell++)
						corium.put(member.below(cell).asLong(), corium(rod));
				}
			}
		}
		// A result of 0 means no call could be opened, and the refusal happens before anything in
		// the world changes.
		long call = PWRFailureCalls.begin(payload);
		if (call == 0L) return false;
		Capture captured = new Capture(
				level,
				payload,
				java.util.List.copyOf(members),
				java.util.List.copyOf(carriers),
				java.util.List.copyOf(fuels),
				corium,
				center,
				minX, minY, minZ,
				maxX, maxY, maxZ,
				topology.toughness()
		);
		try {
			// Every fuel block starts consumption before any is detached, and the finally block
			// ends consumption for all of them.
			for (PWRFuelBlockEntity fuel : fuels) fuel.beginFailureConsumption();
			for (PWRFuelBlockEntity fuel : fuels) fuel.detachForFailure();
			// Only spill passes a rod here, always with a fuel trigger, whose whole column is
			// turned into that rod's corium before the stage runs.
			if (gasSpill != null) {
				int height = ((PWRFuelBlockEntity)trigger).height();
				BlockState melted = corium(gasSpill);
				for (int cell = 0; cell < height; cell++)
					write(level, trigger.getBlockPos().below(cell), melted);
			}
			// level 0 picks the severity from the reactor's toughness
			int selected = forceLevel == 0
					? captured.toughness >= 15_000 ? 3 :
					  captured.toughness >= 10_000 ? 2 : 1
					: forceLevel;
			// For example, forceLevel 0 with toughness 12,000 selects 2; 15,000 or more selects 3,
			// and below 10,000 selects 1.
			switch (selected) {
				case 1 -> level1(captured);
				case 2 -> level2(captured);
				case 3 -> PWRSevereFailure.run(captured);
				default -> throw new AssertionError();
			}
			if (nuke != null)
				CytavoFuelNukes.detonate(level,BlockPos.containing(center), nuke.definition);
			waste(level, center);
			RadiationSystemNT.incrementRad(level,BlockPos.containing(center),3_000,4_000);
			if (MobData.ENABLE_ELEMENTALS.get()) {
				// Players within 100 blocks of the center block along each axis are marked.
				for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class,new AABB(BlockPos.containing(center)).inflate(100)))
					PlayerState.getOrCreate(player).radMark = true;
			}
			return true;
		} finally {
			// The inner finally makes PWRFailureCalls.finish run even if ending consumption or
			// completing a payload throws; only payloads still tagged with this call's id are
			// completed.
			try {
				for (PWRFuelBlockEntity fuel : fuels) fuel.finishFailureConsumption();
				for (PWRComponentBlockEntity carrier : carriers) {
					for (PWRStorage held : carrier.payloads()) {
						if (held.failureId() == call) held.completeFailure(call);
					}
				}
				if (payload.failureId() == call) payload.completeFailure(call);
			} finally {
				PWRFailureCalls.finish(call);
			}
		}
	}

	static void spill(PWRFuelBlockEntity trigger, CytavoFuelItem rod, @Nullable PWRStorage gathered) {
		ServerLevel level = (ServerLevel)trigger.getLevel();
		if (gathered != null && NTMFluidProperties.hasTrait(
				gathered.coolant.tanks[1].getTankType(), FluidTraitSimple.FT_Gaseous.class)) {
			explode(trigger, null, 0, rod);
			return;
		}
		// The column occupies below(0) to below(height - 1), so the walk starts at the first block
		// under it.
		BlockPos position = trigger.getBlockPos().below(trigger.height());
		int tries = trigger.height();
		BlockState melted = corium(rod);
		// The loop runs at most height + 1 times; for example, stone under the column is melted on
		// the first pass and the solid block beneath is cleared on the second.
		while (tries-- >= 0) {
			BlockState state = ChunkUtil.blockStateIfLoaded(level, position);
			if (state == null) return;
			// Solid corium blocks are climbed over rather than replaced.
			if (state.is(ModBlocks.BLOCK_CORIUM.get()) || state.is(ModBlocks.BLOCK_CORIUM_COBBLE.get())) {
				position = position.above();
				continue;
			}
			// Any other block is replaced with break particles; position stays the same, so the
			// next pass finds the melt there.
			if (!state.is(melted.getBlock())) {
				level.levelEvent(2001, position, Block.getId(state));
				write(level, position, melted);
				continue;
			}
			// Once melt sits at position, a solid block beneath it is removed, opening space
			// below, and the spill ends.
			BlockState below = ChunkUtil.blockStateIfLoaded(level, position.below());
			if (below != null && below.isSolid()) write(level, position.below(), Blocks.AIR.defaultBlockState());
			return;
		}
	}

	/**
	 * Mild failure: channel and conductor members become dense radon, each adjacent PWR part has a
	 * 1 in 5 chance of becoming radon, and a small explosion follows.
	 */
	private static void level1(Capture captured) {
		ServerLevel level = captured.level;
		for (BlockPos member : captured.members) {
			BlockState state = ChunkUtil.blockStateIfLoaded(level, member);
			if (state != null && state.getBlock() instanceof PWRPassiveBlock part &&
					(part.kind == PWRPassiveBlock.Kind.CHANNEL || part.kind == PWRPassiveBlock.Kind.CONDUCTOR)) {
				write(level, member, ModBlocks.GAS_RADON_DENSE.get().defaultBlockState());
				// A neighbour turned to radon is no longer a passive block, so its own member pass
				// later skips it.
				for (Direction facing : Direction.VALUES) {
					BlockPos next = member.relative(facing);
					BlockState neighbor = ChunkUtil.blockStateIfLoaded(level, next);
					if (neighbor != null && neighbor.getBlock() instanceof PWRPart &&
							level.getRandom().nextInt(5) == 0)
						write(level, next, ModBlocks.GAS_RADON.get().defaultBlockState());
				}
			}
		}
		Vec3 at = captured.blastCenter();
		level.explode(null, at.x, at.y, at.z, 8.0F, false,
				Level.ExplosionInteraction.BLOCK);
	}

	/**
	 * Medium failure: every member that is still a PWR part becomes dense radon before a larger,
	 * fire-starting explosion.
	 */
	private static void level2(Capture captured) {
		for (BlockPos member : captured.members) {
			BlockState state = ChunkUtil.blockStateIfLoaded(captured.level, member);
			if (state != null && state.getBlock() instanceof PWRPart)
				write(captured.level, member, ModBlocks.GAS_RADON_DENSE.get().defaultBlockState());
		}
		Vec3 at = captured.blastCenter();
		captured.level.explode(null, at.x, at.y, at.z, 24.0F, true,
				Level.ExplosionInteraction.BLOCK);
	}

	/**
	 * Writes outside world height or into unloaded chunks are dropped silently, so a failure never
	 * loads chunks.
	 */
	static void write(ServerLevel level, BlockPos position, BlockState state) {
		if (level.isInWorldBounds(position) && ChunkUtil.blockStateIfLoaded(level, position) != null)
			level.setBlock(position, state,3/*Block.UPDATE_ALL*/);
	}

	private static void waste(ServerLevel level,Vec3 center) {
		BlockPos origin = new BlockPos((int)center.x,(int)center.y,(int)center.z);
		RandomSource random = level.getRandom();
		int radius = 35;
		// With radius 35, r2 is 1225 / 2 = 612 and bound is 122, so blocks with squared distance
		// below 612 to 733 are converted, a rough sphere about 25 to 27 blocks across its radius.
		int r2 = radius * radius/2;
		int bound = r2/5;
		for (int x = -radius; x < radius; x++) {
			for (int y = -radius; y < radius; y++) {
				for (int z = -radius; z < radius; z++) {
					if (x*x+y*y+z*z < r2 + random.nextInt(bound)) {
						BlockPos pos = origin.offset(x, y, z);
						BlockState state = ChunkUtil.blockStateIfLoaded(level, pos);
						// Air is skipped; every other loaded block in the sphere goes through the
						// fallout conversion table.
						if (state != null && !state.isAir())
							BlockConversionTable.FALLOUT.apply(level, pos, random);
					}
				}
			}
		}
	}
}

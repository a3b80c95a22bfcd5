/*
 * Tracks AMS block entities in a per-level set of packed positions and relinks them. attach and
 * detach edit that set, then changed refreshes the entity at a position and at the six fixed
 * offsets where partners can sit. Only registered, loaded entities are touched. fuelChanged pushes
 * the base's balefire state to the base's own block and to drivers linked to it.
 */
package com.cytavo.blockentity.machine.ams;

import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.machine.ams.AMSBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/** Links between AMS equipment and the central base. Positions use fixed offsets from the base. */
public final class AMSLinks {
	private AMSLinks() {}

	static void attach(ServerLevel server, BlockPos position) { server.cytavo$amsOwners().add(position.asLong()); changed(server, position); }
	static void detach(ServerLevel server, BlockPos position) { server.cytavo$amsOwners().remove(position.asLong()); changed(server, position); }

	private static @Nullable BlockEntity owner(ServerLevel server, long position) {
		// A position counts only if it is registered and its chunk is loaded; otherwise the result
		// is null.
		return server.cytavo$amsOwners().contains(position) ? ChunkUtil.blockEntityIfLoaded(server, BlockPos.of(position)) : null;
	}

	private static void refresh(ServerLevel server, long position) {
		var owner = owner(server, position);
		if (owner instanceof AMSBaseBlockEntity base) base.refreshLinks();
		else if (owner instanceof AMSDriverBlockEntity driver) driver.refreshLinks();
	}

	/** Refreshes registered equipment at this position and at the six fixed offsets around it. */
	public static void changed(ServerLevel server, BlockPos position) {
		// Returns at once when no AMS equipment is registered in this level.
		if (server.cytavo$amsOwners().isEmpty()) return;
		refresh(server, position.asLong());
		// The ±6 offsets on X and Z and ±9 on Y cover links in both directions: a base finds its
		// limiters and emitter, and a driver finds its base.
		refresh(server, position.offset(6, 0, 0).asLong());
		refresh(server, position.offset(-6, 0, 0).asLong());
		refresh(server, position.offset(0, 0, 6).asLong());
		refresh(server, position.offset(0, 0, -6).asLong());
		refresh(server, position.above(9).asLong());
		refresh(server, position.below(9).asLong());
	}

	static void fuelChanged(AMSBaseBlockEntity base) {
		ServerLevel server = (ServerLevel)base.getLevel();
		BlockPos position = base.getBlockPos();
		boolean balefire = balefirePair(base);
		// below(9) is left out because the drivers this updates sit beside or above the base.
		AMSBlock.visualState(server, position, base.locked, balefire);
		skin(server, position.offset(6, 0, 0), base, balefire);
		skin(server, position.offset(-6, 0, 0), base, balefire);
		skin(server, position.offset(0, 0, 6), base, balefire);
		skin(server, position.offset(0, 0, -6), base, balefire);
		skin(server, position.above(9), base, balefire);
	}

	private static void skin(ServerLevel server, BlockPos position, AMSBaseBlockEntity base, boolean balefire) {
		var owner = owner(server, position.asLong());
		// Only a driver whose link resolves to this same base instance is restyled.
		if (owner instanceof AMSDriverBlockEntity driver && driver.linkedBase() == base)
			AMSBlock.visualState(server, position, driver.locked, balefire);
	}

	static @Nullable AMSBaseBlockEntity baseAt(Level level, BlockPos position) {
		return ChunkUtil.blockEntityIfLoaded(level, position) instanceof AMSBaseBlockEntity base ? base : null;
	}

	static boolean balefirePair(AMSBaseBlockEntity base) {
		Fluid first = base.tanks[2].getTankType();
		Fluid second = base.tanks[3].getTankType();
		// Matches the two fuels in either order across tanks 2 and 3.
		return first == NTMFluids.ASCHRAB && second == NTMFluids.BALEFIRE_FUEL
				|| first == NTMFluids.BALEFIRE_FUEL && second == NTMFluids.ASCHRAB;
	}
}

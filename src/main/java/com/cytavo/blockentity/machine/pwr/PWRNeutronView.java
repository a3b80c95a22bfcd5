/*
 * Answers the neutron map's block queries from a server level: bounds, neutron flags, rod
 * positions and fuel flux. Every block read goes through chunk, which yields nothing unless the
 * chunk is loaded at full status and, when a geometry index exists, marked readable. Such a block
 * gets no flags, which makes the map abort its scan. Flux comes from the receiver's fuel item
 * applied to the fuel host's stack, scaled by a coolant multiplier fixed at construction.
 */
package com.cytavo.blockentity.machine.pwr;

import com.hbm.handler.radiation.RadiationSystemNT;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.trait.ReactorModeratorTrait;
import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.machine.CytavoFuelItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.FullChunkStatus;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jspecify.annotations.Nullable;

final class PWRNeutronView implements PWRNeutronMap.View {
	private final ServerLevel level;
	private final CytavoFuelItem receiver;
	/**
	 * The coolant's moderator trait multiplier, or 1.0 without coolant or trait.
	 */
	private final double coolantMultiplier;

	PWRNeutronView(ServerLevel level,CytavoFuelItem receiver,@Nullable PWRCoolant coolant) {
		this.level = level;
		this.receiver = receiver;
		ReactorModeratorTrait moderator = coolant == null ? null :
				(ReactorModeratorTrait) NTMFluidProperties.get(coolant.coolant()).getTrait(ReactorModeratorTrait.class);
		this.coolantMultiplier = moderator == null ? 1.0 : moderator.multiplier();
	}

	@Override
	public boolean valid(BlockPos position) {
		return level.isInWorldBounds(position);
	}

	private @Nullable LevelChunk chunk(BlockPos position) {
		LevelChunk chunk = ChunkUtil.chunkIfLoaded(level,position);
		PWRGeometryIndex index = level.cytavo$pwrGeometryIfPresent();
		return chunk == null || !chunk.getFullStatus().isOrAfter(FullChunkStatus.FULL) ||
				(index != null && !index.readable(chunk.getPos())) ? null : chunk;
	}

	@Override
	public int flags(BlockPos position) {
		LevelChunk chunk = chunk(position);
		// Returning 0 without LOADED makes the map abort instead of treating the block as empty.
		if (chunk == null)
			return 0;
		BlockState state = chunk.getBlockState(position);
		Block block = state.getBlock();
		int flags = PWRNeutronMap.LOADED;
		if (block instanceof PWRNeutronBlock part)
			flags |= part.pwrNeutronFlags(state);
		if (block == CursedBlocks.LWR_REFLECTOR.get())
			flags |= PWRNeutronMap.REFLECTOR;
		// Water, or any block whose registry path holds graphite as a whole word, moderates.
		if (state.is(Blocks.WATER) || graphite(BuiltInRegistries.BLOCK.getKey(block).getPath()))
			flags |= PWRNeutronMap.MODERATOR;
		if (RadiationSystemNT.isRadResistant(state))
			flags |= PWRNeutronMap.RESISTANT;
		return flags;
	}

	private static boolean graphite(String path) {
		// Matches graphite only when not joined to lowercase letters: graphite_block and
		// block_graphite match, graphitex does not; after a rejected hit the search resumes past
		// it.
		for (int index = 0; ; ) {
			index = path.indexOf("graphite",index);
			if (index < 0)
				return false;
			int end = index + "graphite".length();
			boolean preceded = index != 0 && path.charAt(index - 1) >= 'a' && path.charAt(index - 1) <= 'z';
			boolean followed = end != path.length() && path.charAt(end) >= 'a' && path.charAt(end) <= 'z';
			if (!preceded && !followed)
				return true;
			index = end;
		}
	}

	private @Nullable BlockEntity entity(BlockPos position) {
		LevelChunk chunk = chunk(position);
		return chunk == null ? null : chunk.getBlockEntity(position);
	}

	@Override
	public double controlPosition(BlockPos position) {
		BlockEntity entity = entity(position);
		if (entity instanceof PWRControlHost control)
			return control.pwrControlPosition();
		int flags = flags(position);
		// Without a control host, a loaded non-resistant block counts as 1.0 and anything else as
		// 0.0.
		return (flags & PWRNeutronMap.LOADED) != 0 && (flags & PWRNeutronMap.RESISTANT) == 0 ? 1.0 : 0.0;
	}

	@Override
	public double flux(BlockPos position,boolean moderated) {
		// Only a fuel block flagged TOP emits flux, and only when its entity holds fuel.
		if ((flags(position) & (PWRNeutronMap.FUEL | PWRNeutronMap.TOP)) != (PWRNeutronMap.FUEL | PWRNeutronMap.TOP))
			return 0.0;
		BlockEntity entity = entity(position);
		if (entity instanceof PWRFuelHost fuel) {
			ItemStack stack = fuel.pwrFuel();
			return (moderated ? receiver.flux(stack,true) : receiver.flux(stack)) * coolantMultiplier;
		}
		return 0.0;
	}
}

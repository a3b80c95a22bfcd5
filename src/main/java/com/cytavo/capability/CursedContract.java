package com.cytavo.capability;

import com.hbm.capability.ContractLink;
import com.hbm.platform.BlockLookupCache;
import com.hbm.platform.Caps;
import com.hbm.registration.RegistryHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A position contract backed by its own {@link BlockApiLookup}. The carrier is either the block itself (when its
 * class implements the contract type) or its block entity; an optional {@code faces} predicate decides which sides
 * a carrier is exposed on.
 */
public final class CursedContract<T> implements ContractLink.Resolver<T> {

	/**
	 * Every contract defined so far, in definition order. It is scanned for duplicate ids and
	 * walked by registerAll.
	 */
	private static final List<CursedContract<?>> ALL = new ArrayList<>();

	private final Identifier id;
	private final Class<T> type;
	private final @Nullable BiPredicate<T, @Nullable Direction> faces;
	private final BlockApiLookup<T, Direction> token;

	private CursedContract(Identifier id, Class<T> type, @Nullable BiPredicate<T, @Nullable Direction> faces) {
		this.id = id;
		this.type = type;
		this.faces = faces;
		// Returns the lookup already registered under this id, or creates it.
		this.token = BlockApiLookup.get(id, type, Direction.class);
	}

	/** Defines a new contract exposed on every side. Throws on a duplicate id. */
	public static <T> CursedContract<T> of(Identifier id, Class<T> type) {
		return of(id, type, null);
	}

	/** Defines a new contract whose carriers are exposed only where {@code faces} accepts them. Throws on a duplicate id. */
	public static <T> CursedContract<T> of(Identifier id, Class<T> type,
	                                       @Nullable BiPredicate<T, @Nullable Direction> faces) {
		// Linear scan by id. A duplicate is rejected before a second lookup is obtained for the
		// same id.
		if (ALL.stream().anyMatch(o -> o.id.equals(id)))
			throw new IllegalArgumentException("Duplicate position contract " + id);
		CursedContract<T> contract = new CursedContract<>(id, type, faces);
		ALL.add(contract);
		return contract;
	}

	/** The carried domain interface. */
	public Class<T> type() {
		return type;
	}

	/** The carrier if present and accepted by {@code faces} for {@code side}, otherwise null. */
	private @Nullable T exposed(@Nullable T carrier, @Nullable Direction side) {
		// A null faces accepts every side. Side itself may be null, as in the two- and
		// three-argument at, so the predicate must accept a null side.
		return carrier != null && (faces == null || faces.test(carrier, side)) ? carrier : null;
	}

	@Override
	public @Nullable T at(Level level, BlockPos pos) {
		// Probes with no side.
		return at(level, pos, level.getBlockState(pos), null);
	}

	/** {@link #at}, with the caller's own resolved {@code state}. */
	public @Nullable T at(Level level, BlockPos pos, BlockState state) {
		return at(level, pos, state, null);
	}

	/** Block carriers answer directly; everything else goes through the lookup. */
	public @Nullable T at(Level level, BlockPos pos, BlockState state, @Nullable Direction side) {
		Block block = state.getBlock();
		// One block instance serves every position of that block, yet it is still filtered through
		// faces for this side.
		if (type.isInstance(block))
			return exposed(type.cast(block), side);
		return token.find(level, pos, side);
	}

	/** A lookup cache for a fixed position. */
	public BlockLookupCache<T> cacheAt(ServerLevel level, BlockPos pos) {
		return cacheAt(level, pos, null);
	}

	/** {@link #cacheAt}, for a fixed probe {@code side}. */
	public BlockLookupCache<T> cacheAt(ServerLevel level, BlockPos pos, @Nullable Direction side) {
		return Caps.createCache(token, level, pos, side);
	}

	/**
	 * The resolver registered on candidate blocks: the block itself if it carries the type, else its block entity.
	 */
	private @Nullable T carriedBy(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity be, @Nullable Direction side) {
		Block block = state.getBlock();
		if (type.isInstance(block))
			return exposed(type.cast(block), side);
		// Only looks up the block entity when the caller did not pass one and the state says one
		// exists.
		if (be == null && state.hasBlockEntity())
			be = level.getBlockEntity(pos);
		// isInstance(null) is false, so a missing entity yields null.
		return type.isInstance(be) ? exposed(type.cast(be), side) : null;
	}

	/** Registers every contract's resolver against the given blocks. */
	public static void registerAll(List<RegistryHandle<? extends Block>> blocks) {
		// Only contracts defined before this call are registered; a contract defined later is
		// never registered here.
		for (CursedContract<?> contract : ALL)
			contract.register(blocks);
	}

	private void register(List<RegistryHandle<? extends Block>> blocks) {
		for (RegistryHandle<? extends Block> handle : blocks) {
			Block block = handle.get();
			// Blocks that carry the contract type statically or may reach it from their entity only.
			if (!type.isInstance(block) && !(block instanceof EntityBlock))
				continue;
			// Queued on Caps.pendingBlocks rather than registered with the lookup directly.
			Caps.pendingBlocks.add(new Caps.BlockRegistration(token, handle, (level, pos, state, be, side) -> carriedBy(level, pos, state, be, (Direction) side)));
		}
	}
}

/*
 * Keeps a per-level index from every block cell and chunk that an APR core's structure needs to
 * the cores that need it. This lets block changes and chunk load or unload reach only the affected
 * cores. attach indexes a core's requirement cells and chunks and then rechecks the structure, and
 * detach removes the same entries. changed disassembles a core whose required cell no longer
 * matches. chunkReadabilityChanged refreshes cores or marks them unreadable. Owner lists are
 * singly linked lists stored in the parallel owners/next arrays, and removed nodes are recycled
 * through a free list.
 */
package com.cytavo.blockentity.machine.apr;

import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.uninos.graph.PhysicalGraph;
import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.apr.APRComponentBlock;
import com.cytavo.blocks.machine.apr.APRComponentContent;
import com.cytavo.blocks.machine.apr.APRFluidIOBlock;
import com.cytavo.blocks.machine.apr.APRPowerOutletBlock;

import it.unimi.dsi.fastutil.longs.Long2ByteMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jspecify.annotations.Nullable;

public final class APRAssembly {
	private static final long[] NONE = new long[0];
	private static final APRComponentBlock.Type[] COMPONENT_TYPES = APRComponentBlock.Type.values();
	/**
	 * Maps an absolute block position to the head node of its owner list. The value -1, set as the
	 * default in the constructor, means no owners.
	 */
	private final Long2IntOpenHashMap cells = new Long2IntOpenHashMap();
	/**
	 * Same structure as cells, keyed by packed chunk position.
	 */
	private final Long2IntOpenHashMap chunks = new Long2IntOpenHashMap();
	/**
	 * Core positions already indexed. Repeated attach calls do not insert twice, and detach only
	 * unlinks once.
	 */
	private final LongOpenHashSet attached = new LongOpenHashSet();
	/**
	 * Node storage: owners[n] is a core position and next[n] is the following node or -1. Both
	 * arrays grow together by doubling.
	 */
	private long[] owners = new long[256];
	private int[] next = new int[256];
	private int size;
	/**
	 * Head of the free-node list, or -1 when empty. size counts nodes ever allocated.
	 */
	private int free = -1;

	private APRAssembly() {
		cells.defaultReturnValue(-1);
		chunks.defaultReturnValue(-1);
	}

	/**
	 * Returns null when the chunk isn't readable. Callers treat that as unknown rather than as a
	 * mismatch.
	 */
	private static @Nullable BlockState readState(ServerLevel server, BlockPos position) {
		LevelChunk chunk = MultiblockCoreBlock.readableChunk(server, position.getX(), position.getZ());
		return chunk == null ? null : chunk.getBlockState(position);
	}

	/**
	 * Every requirement must be readable and match, and fluid IO blocks also need their block
	 * entity loaded. The method returns false at the first failure without side effects. Only on
	 * full success are ports bound with graph redraw and the structure marked readable.
	 */
	public static boolean validateAndBind(APRCoreBlockEntity core) {
		ServerLevel server = (ServerLevel)core.getLevel();
		for (Long2ByteMap.Entry entry : core.requirements.long2ByteEntrySet()) {
			BlockPos position = core.getBlockPos().offset(BlockPos.of(entry.getLongKey()));
			BlockState state = readState(server, position);
			if (state == null || !matches(entry.getByteValue(), state))
				return false;
			if (state.getBlock() instanceof APRFluidIOBlock && !(ChunkUtil.blockEntityIfLoaded(server, position) instanceof APRFluidIOBlockEntity))
				return false;
		}
		bindPorts(core, server, true);
		core.structureReadable(true);
		return true;
	}

	static BlockState requiredState(byte required) {
		// 8 = air, 9 = power outlet, anything else is a component type ordinal
		if (required == 8)
			return Blocks.AIR.defaultBlockState();
		if (required == 9)
			return CursedBlocks.APR_OUTLET.get().defaultBlockState();
		return APRComponentContent.state(COMPONENT_TYPES[required]);
	}

	static boolean matches(byte required, BlockState state) {
		// Any replaceable, non-solid state without fluid satisfies an air requirement, not only
		// air itself.
		if (required == 8)
			return state.canBeReplaced() && state.getFluidState().isEmpty() && !state.isSolid();
		if (required == 9)
			return state.getBlock() instanceof APRPowerOutletBlock;
		// Code 0 cells accept a fluid IO block in place of the component. These are the cells
		// bindPorts scans for ports.
		if (required == 0 && state.getBlock() instanceof APRFluidIOBlock)
			return true;
		if (!(state.getBlock() instanceof APRComponentBlock))
			return false;
		int type = state.getValue(APRComponentBlock.TYPE).ordinal();
		// types 3 and 4 are interchangeable
		if (required == 3 || required == 4)
			return type == 3 || type == 4;
		return type == required;
	}

	private static void bindPorts(APRCoreBlockEntity core, ServerLevel server, boolean redraw) {
		// The power outlet is looked up five blocks below the core.
		if (ChunkUtil.blockEntityIfLoaded(server, core.getBlockPos().below(5)) instanceof APRPowerOutletBlockEntity outlet)
			outlet.refreshCore();
		for (Long2ByteMap.Entry entry : core.requirements.long2ByteEntrySet()) {
			if (entry.getByteValue() != 0)
				continue;
			BlockPos position = core.getBlockPos().offset(BlockPos.of(entry.getLongKey()));
			// Each port is bound to the chamber whose radius is closest to the port's horizontal
			// distance. The pipe graph is refreshed only when redraw is set and bind returned
			// true.
			if (ChunkUtil.blockEntityIfLoaded(server, position) instanceof APRFluidIOBlockEntity port
					&& port.bind(core.getBlockPos(), core.radius(closest(core, position))) && redraw)
				PhysicalGraph.refreshAround(server, position);
		}
	}

	/**
	 * Ties keep the lower chamber index, and zero chambers yield 0. Example: distance 7 with radii
	 * 5 and 8 gives differences 2 and 1, so chamber 1 is chosen.
	 */
	private static int closest(APRCoreBlockEntity core, BlockPos position) {
		double dx = position.getX()-core.getBlockPos().getX();
		double dz = position.getZ()-core.getBlockPos().getZ();
		double distance = Math.sqrt(dx*dx+dz*dz);
		double best = Double.MAX_VALUE;
		int result = 0;
		for (int i = 0; i < core.chamberCount(); i++) {
			double difference = Math.abs(distance-core.radius(i));
			if (difference < best) {
				best = difference;
				result = i;
			}
		}
		return result;
	}

	public static void attach(APRCoreBlockEntity core) {
		ServerLevel server = (ServerLevel)core.getLevel();
		APRAssembly index = server.cytavo$aprAssembly();
		if (index == null)
			server.cytavo$aprAssembly(index = new APRAssembly());
		long owner = core.getBlockPos().asLong();
		// add returns false for a core that is already indexed, which skips insertion but still
		// refreshes.
		if (index.attached.add(owner)) {
			// Collects chunks in a set so each chunk list gets the owner once. The core's own
			// chunk is always included.
			LongOpenHashSet usedChunks = new LongOpenHashSet();
			usedChunks.add(ChunkPos.pack(core.getBlockPos()));
			for (long relative : core.requirements.keySet()) {
				BlockPos cell = core.getBlockPos().offset(BlockPos.of(relative));
				index.insert(index.cells, cell.asLong(), owner);
				usedChunks.add(ChunkPos.pack(cell));
			}
			for (long chunk : usedChunks)
				index.insert(index.chunks, chunk, owner);
		}
		refresh(core, server);
	}

	public static void detach(APRCoreBlockEntity core) {
		if (!(core.getLevel() instanceof ServerLevel server))
			return;
		// Marked unreadable before the index check, so even an unindexed core ends up unreadable.
		core.structureReadable(false);
		APRAssembly index = server.cytavo$aprAssembly();
		long owner = core.getBlockPos().asLong();
		if (index == null || !index.attached.remove(owner))
			return;
		LongOpenHashSet usedChunks = new LongOpenHashSet();
		usedChunks.add(ChunkPos.pack(core.getBlockPos()));
		// Recomputes the same cells and chunks as attach from core.requirements. Entries leave the
		// index cleanly only if the requirements are unchanged since attach.
		for (long relative : core.requirements.keySet()) {
			BlockPos cell = core.getBlockPos().offset(BlockPos.of(relative));
			index.remove(index.cells, cell.asLong(), owner);
			usedChunks.add(ChunkPos.pack(cell));
		}
		for (long chunk : usedChunks)
			index.remove(index.chunks, chunk, owner);
	}

	/**
	 * Only assembled cores are checked. Any unreadable cell marks the structure unreadable. The
	 * first mismatching readable cell disassembles the core even if other chunks are unreadable.
	 * Ports are rebound, without redraw, only when everything was readable and matched.
	 */
	private static void refresh(APRCoreBlockEntity core, ServerLevel server) {
		if (!core.assembled())
			return;
		BlockPos invalid = null;
		boolean readable = true;
		for (Long2ByteMap.Entry entry : core.requirements.long2ByteEntrySet()) {
			BlockPos position = core.getBlockPos().offset(BlockPos.of(entry.getLongKey()));
			BlockState state = readState(server, position);
			if (state == null)
				readable = false;
			else if (!matches(entry.getByteValue(), state) && invalid == null)
				invalid = position;
		}
		core.structureReadable(readable);
		if (invalid != null)
			core.disassemble(invalid);
		else if (readable)
			bindPorts(core, server, false);
	}

	public static void changed(ServerLevel server, BlockPos position) {
		APRAssembly index = server.cytavo$aprAssembly();
		if (index == null)
			return;
		// Iterates a copied array, so the lists may change during the loop without affecting it.
		for (long owner : index.snapshot(index.cells, position.asLong())) {
			if (ChunkUtil.blockEntityIfLoaded(server, BlockPos.of(owner)) instanceof APRCoreBlockEntity core && core.assembled()) {
				byte required = core.requirements.get(BlockPos.asLong(
						position.getX()-core.getBlockPos().getX(),
						position.getY()-core.getBlockPos().getY(),
						position.getZ()-core.getBlockPos().getZ()));
				BlockState state = readState(server, position);
				// An unreadable cell is skipped, never treated as broken.
				if (state != null && !matches(required, state))
					core.disassemble(position);
			}
		}
	}

	public static void chunkReadabilityChanged(ServerLevel server, long chunk, boolean readable) {
		APRAssembly index = server.cytavo$aprAssembly();
		if (index == null)
			return;
		for (long owner : index.snapshot(index.chunks, chunk)) {
			if (ChunkUtil.blockEntityIfLoaded(server, BlockPos.of(owner)) instanceof APRCoreBlockEntity core) {
				// A newly readable chunk triggers a full recheck, while an unreadable one only
				// flags the core and never disassembles it.
				if (readable)
					refresh(core, server);
				else
					core.structureReadable(false);
			}
		}
	}

	/**
	 * Ignores an owner already in the list. Otherwise it takes a free node or appends one,
	 * doubling both arrays when full (256 to 512), and pushes the node at the head.
	 */
	private void insert(Long2IntOpenHashMap heads, long key, long owner) {
		int head = heads.get(key);
		for (int node = head; node != -1; node = next[node]) {
			if (owners[node] == owner)
				return;
		}
		int node;
		if (free != -1) {
			node = free;
			free = next[node];
		} else {
			node = size++;
			if (node == owners.length) {
				owners = Arrays.copyOf(owners, owners.length*2);
				next = Arrays.copyOf(next, next.length*2);
			}
		}
		owners[node] = owner;
		next[node] = head;
		heads.put(key, node);
	}

	/**
	 * When the removed node was the only one, the key is deleted so get returns -1 again. The
	 * freed node is pushed onto the free list. An owner not in the list is a no-op.
	 */
	private void remove(Long2IntOpenHashMap heads, long key, long owner) {
		int previous = -1;
		for (int node = heads.get(key); node != -1; node = next[node]) {
			if (owners[node] == owner) {
				if (previous == -1) {
					if (next[node] == -1)
						heads.remove(key);
					else
						heads.put(key, next[node]);
				} else {
					next[previous] = next[node];
				}
				next[node] = free;
				free = node;
				return;
			}
			previous = node;
		}
	}

	/**
	 * Walks the list twice, first to size the array and then to fill it. An absent key returns the
	 * shared empty array.
	 */
	private long[] snapshot(Long2IntOpenHashMap heads, long key) {
		int head = heads.get(key);
		if (head == -1)
			return NONE;
		int count = 0;
		for (int node = head; node != -1; node = next[node])
			count++;
		long[] result = new long[count];
		int at = 0;
		for (int node = head; node != -1; node = next[node])
			result[at++] = owners[node];
		return result;
	}
}

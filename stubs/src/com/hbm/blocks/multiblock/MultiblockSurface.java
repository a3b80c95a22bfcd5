// Stand-in for the host mod (com.hbm): com.hbm.blocks.multiblock.MultiblockSurface, written from the addon's callers.
package com.hbm.blocks.multiblock;

import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.hbm.capability.NtmCapabilities;
import com.hbm.util.ChunkUtil;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The record of which core owns which cell, per level, and the lookups built on it: the core of
 * any structure position, the block entity that answers for it, and the structure's outer faces.
 */
public final class MultiblockSurface {
    /** The packed position meaning "no core". */
    public static final long NO_CORE = Long.MIN_VALUE;

    private static final Map<Level, Long2LongOpenHashMap> OWNERS = new WeakHashMap<>();

    private MultiblockSurface() {
    }

    private static synchronized Long2LongOpenHashMap owners(Level level) {
        return OWNERS.computeIfAbsent(level, ignored -> {
            Long2LongOpenHashMap map = new Long2LongOpenHashMap();
            map.defaultReturnValue(NO_CORE);
            return map;
        });
    }

    public static synchronized void record(Level level, long cell, long core) {
        owners(level).put(cell, core);
    }

    static synchronized long forget(Level level, long cell) {
        return owners(level).remove(cell);
    }

    /** The cells recorded to the core. */
    static synchronized long[] cellsOf(Level level, long core) {
        LongOpenHashSet cells = new LongOpenHashSet();
        for (Long2LongOpenHashMap.Entry entry : owners(level).long2LongEntrySet()) if (entry.getLongValue() == core) cells.add(entry.getLongKey());
        return cells.toLongArray();
    }

    public static boolean hasCore(long packed) {
        return packed != NO_CORE;
    }

    /** The core recorded for the cell, or {@link #NO_CORE}. */
    public static synchronized long recordedCorePacked(ServerLevel level, int x, int y, int z) {
        return owners(level).get(BlockPos.asLong(x, y, z));
    }

    /** As {@link #recordedCorePacked}, on either side. */
    public static synchronized long indexedCorePacked(Level level, int x, int y, int z) {
        return owners(level).get(BlockPos.asLong(x, y, z));
    }

    public static boolean isFoldedCell(BlockState state) {
        return state.getBlock() instanceof MultiblockCellBlock;
    }

    /** The core block type a state belongs to, when it is a core; null otherwise. */
    public static @Nullable MultiblockCoreBlock foldedCore(BlockState state) {
        return state.getBlock() instanceof MultiblockCoreBlock core ? core : null;
    }

    public static @Nullable BlockPos coreOfFoldedCell(Level level, BlockPos pos, BlockState state) {
        if (!isFoldedCell(state)) return null;
        long core = indexedCorePacked(level, pos.getX(), pos.getY(), pos.getZ());
        return hasCore(core) ? BlockPos.of(core) : null;
    }

    /** The core of the structure at the position: the position itself for a core, the owner for a cell. */
    public static @Nullable BlockPos coreOfAny(Level level, BlockPos pos, BlockState state) {
        if (state.getBlock() instanceof MultiblockCoreBlock) return pos.immutable();
        long core = indexedCorePacked(level, pos.getX(), pos.getY(), pos.getZ());
        return hasCore(core) ? BlockPos.of(core) : null;
    }

    public static @Nullable BlockPos coreOfAny(Level level, BlockPos pos) {
        BlockState state = ChunkUtil.blockStateIfLoaded(level, pos);
        return state == null ? null : coreOfAny(level, pos, state);
    }

    /** The block entity answering for the position: the core's for a structure, else its own. */
    public static @Nullable BlockEntity resolveOwner(Level level, BlockPos pos, BlockState state, @Nullable Direction side) {
        BlockPos core = coreOfAny(level, pos, state);
        return ChunkUtil.blockEntityIfLoaded(level, core != null ? core : pos);
    }

    /** Whether the owner declares any of the capability domains in the mask. */
    public static boolean ownerDeclares(@Nullable BlockEntity owner, int domains) {
        return owner != null && (MachineCaps.declaredDomains(owner) & domains) != 0;
    }

    /** The core and every cell of its structure. */
    public static List<BlockPos> rigidStructureBlocks(ServerLevel level, BlockPos core) {
        List<BlockPos> blocks = new ArrayList<>();
        blocks.add(core.immutable());
        for (long cell : cellsOf(level, core.asLong())) blocks.add(BlockPos.of(cell));
        return blocks;
    }

    /**
     * Every outer face of the structure (a side of the core or a cell whose neighbour is not part
     * of it) on which the block offers the role, as (cell, side).
     */
    public static void forEachActiveFace(MultiblockCoreBlock block, BlockPos core, Direction facing, NtmCapabilities.CapRole role, BiConsumer<BlockPos, Direction> action) {
        if (block instanceof CapabilityBlock capabilities && !capabilities.caps().offers(role)) return;
        LongOpenHashSet members = new LongOpenHashSet();
        members.add(core.asLong());
        block.footprint(facing).visit(core, cell -> members.add(cell.asLong()));
        for (long member : members.toLongArray()) {
            BlockPos cell = BlockPos.of(member);
            for (Direction side : Direction.values())
                if (!members.contains(cell.relative(side).asLong())) action.accept(cell, side);
        }
    }
}

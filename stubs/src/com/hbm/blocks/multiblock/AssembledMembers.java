// Stand-in for the host mod (com.hbm): com.hbm.blocks.multiblock.AssembledMembers, written from the addon's callers.
package com.hbm.blocks.multiblock;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** Blocks assembled into a source block's structure without being its cells (per level). */
public final class AssembledMembers {
    private static final Map<ServerLevel, Long2LongOpenHashMap> OWNERS = new WeakHashMap<>();

    /** A block that can be a member: it checks its claim and tells bulk edits how to treat it. */
    public interface Member {
        /** Checks that the member at the position still belongs to the claiming source. */
        default void verify(ServerLevel level, BlockPos position, BlockState state, BlockPos claim) {
        }

        default boolean bulkMemberRelevant(BlockState state) {
            return true;
        }

        default boolean bulkMemberCell(BlockState state) {
            return true;
        }
    }

    private AssembledMembers() {
    }

    private static synchronized Long2LongOpenHashMap owners(ServerLevel level) {
        return OWNERS.computeIfAbsent(level, ignored -> {
            Long2LongOpenHashMap map = new Long2LongOpenHashMap();
            map.defaultReturnValue(Long.MIN_VALUE);
            return map;
        });
    }

    /** Makes the members belong to the source. */
    public static synchronized void assemble(ServerLevel level, BlockPos source, List<BlockPos> members) {
        Long2LongOpenHashMap owners = owners(level);
        for (BlockPos member : members) owners.put(member.asLong(), source.asLong());
    }

    public static synchronized void release(ServerLevel level, BlockPos member) {
        owners(level).remove(member.asLong());
    }

    /** The source the member belongs to, or null. */
    public static synchronized @Nullable BlockPos owner(ServerLevel level, BlockPos member) {
        long owner = owners(level).get(member.asLong());
        return owner == Long.MIN_VALUE ? null : BlockPos.of(owner);
    }
}

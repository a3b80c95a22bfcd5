// Stand-in for Minecraft: net.minecraft.world.level.chunk.LevelChunk, written from the addon's callers.
package net.minecraft.world.level.chunk;

import com.hbm.blockentity.ChunkPublication;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.FullChunkStatus;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A chunk that belongs to a level; setting blocks here swaps block entities and runs the block hooks. */
public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** Every chunk here is loaded and readable. */
    public FullChunkStatus getFullStatus() {
        // Minecraft reads this from the chunk holder's status when one is set; this stub always
        // gives FULL.
        return FullChunkStatus.FULL;
    }

    /**
     * Minecraft's order: on a block change the old block entity gets preRemoveSideEffects (server,
     * without flag 256) and is removed, the old state's affectNeighborsAfterRemoval runs (server,
     * with flag 1 or 64), the new state's onPlace (server, without flag 512), and an EntityBlock
     * gets its block entity made or its state refreshed. Returns the old state, or null when
     * nothing changed.
     */
    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, int flags) {
        LevelChunkSection section = sections[getSectionIndex(pos.getY())];
        BlockState old = section.setBlockState(pos.getX(), pos.getY(), pos.getZ(), state);
        if (old == state) return null;
        boolean blockChanged = old.getBlock() != state.getBlock();
        boolean movedByPiston = (flags & 64) != 0;
        if (blockChanged && blockEntities.containsKey(pos)) {
            BlockEntity oldEntity = blockEntities.get(pos);
            if (!level.isClientSide() && (flags & 256) == 0) oldEntity.preRemoveSideEffects(pos, old);
            removeBlockEntity(pos);
        }
        if (blockChanged && level instanceof ServerLevel serverLevel && ((flags & 1) != 0 || movedByPiston)) {
            old.affectNeighborsAfterRemoval(serverLevel, pos, movedByPiston);
        }
        if (section.getBlockState(pos.getX(), pos.getY(), pos.getZ()).getBlock() != state.getBlock()) return null;
        if (!level.isClientSide() && (flags & 512) == 0) state.onPlace(level, pos, old, movedByPiston);
        // onPlace may have set the block again (a pipe drawing its arms): the block entity gets
        // the state the block has now.
        BlockState current = section.getBlockState(pos.getX(), pos.getY(), pos.getZ());
        if (current.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity existing = blockEntities.get(pos);
            if (existing == null) {
                BlockEntity made = entityBlock.newBlockEntity(pos.immutable(), current);
                if (made != null) setBlockEntity(made);
            } else {
                existing.setBlockState(current);
            }
        }
        // Unlike Minecraft, no heightmaps or light are updated on a block change here.
        markUnsaved();
        return old;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    /**
     * Puts the block entity in, tied to this level; a different one at the same place is removed.
     * On a server the host mod's chunk lifecycle is told (ChunkPublication graphLoad/graphRemoved),
     * as its own hooks into Minecraft do: every chunk here is published.
     */
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos().immutable();
        blockEntity.setLevel(level);
        blockEntity.clearRemoved();
        // This stub stores the block entity even when the block at its place has none, where
        // Minecraft only logs a warning and keeps nothing.
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old == blockEntity) return;
        if (old != null) retire(old);
        if (level instanceof ServerLevel serverLevel) ChunkPublication.graphLoad(serverLevel, blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) retire(removed);
    }

    private void retire(BlockEntity blockEntity) {
        blockEntity.setRemoved();
        if (level instanceof ServerLevel serverLevel) ChunkPublication.graphRemoved(serverLevel, blockEntity);
    }

    @Override
    protected Holder<Biome> generatedBiome(int quartX, int quartY, int quartZ) {
        return level.getChunkSource().generatedBiome(quartX, quartY, quartZ);
    }
}

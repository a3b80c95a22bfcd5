// Stand-in for Fabric: net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup, written from the addon's callers.
package net.fabricmc.fabric.api.lookup.v1.block;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Finds an API of type A that the block at a position offers for a context C (often the side asked
 * from). Providers are registered for blocks, for block entity types, and as fallbacks; find asks the
 * block's providers, then its block entity type's, then the fallbacks, each in registration order, and
 * returns the first answer that isn't null.
 */
public final class BlockApiLookup<A, C> {
    private static final Map<Identifier, BlockApiLookup<?, ?>> LOOKUPS = new ConcurrentHashMap<>();

    private final Identifier id;
    private final Class<A> apiClass;
    private final Class<C> contextClass;
    private final Map<Block, List<BlockApiProvider<A, C>>> byBlock = new ConcurrentHashMap<>();
    private final Map<BlockEntityType<?>, List<BlockApiProvider<A, C>>> byBlockEntityType = new ConcurrentHashMap<>();
    private final List<BlockApiProvider<A, C>> fallbacks = new CopyOnWriteArrayList<>();

    private BlockApiLookup(Identifier id, Class<A> apiClass, Class<C> contextClass) {
        this.id = id;
        this.apiClass = apiClass;
        this.contextClass = contextClass;
    }

    /** The lookup of that id, made on first request; asking again with other classes throws. */
    @SuppressWarnings("unchecked")
    public static <A, C> BlockApiLookup<A, C> get(Identifier id, Class<A> apiClass, Class<C> contextClass) {
        BlockApiLookup<?, ?> lookup = LOOKUPS.computeIfAbsent(id, key -> new BlockApiLookup<>(key, apiClass, contextClass));
        if (lookup.apiClass != apiClass || lookup.contextClass != contextClass) {
            throw new IllegalArgumentException("Lookup " + id + " exists with " + lookup.apiClass.getName() + " / "
                    + lookup.contextClass.getName() + ", not " + apiClass.getName() + " / " + contextClass.getName());
        }
        return (BlockApiLookup<A, C>) lookup;
    }

    public @Nullable A find(Level level, BlockPos pos, C context) {
        return find(level, pos, null, null, context);
    }

    /** The API at the position; a null state or block entity is read from the level. */
    public @Nullable A find(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, C context) {
        if (state == null) {
            state = level.getBlockState(pos);
        }
        if (blockEntity == null && state.hasBlockEntity()) {
            blockEntity = level.getBlockEntity(pos);
        }
        A found = ask(byBlock.get(state.getBlock()), level, pos, state, blockEntity, context);
        if (found == null && blockEntity != null) {
            found = ask(byBlockEntityType.get(blockEntity.getType()), level, pos, state, blockEntity, context);
        }
        return found != null ? found : ask(fallbacks, level, pos, state, blockEntity, context);
    }

    private @Nullable A ask(@Nullable List<BlockApiProvider<A, C>> providers, Level level, BlockPos pos, BlockState state,
                            @Nullable BlockEntity blockEntity, C context) {
        if (providers == null) {
            return null;
        }
        for (BlockApiProvider<A, C> provider : providers) {
            A found = provider.find(level, pos, state, blockEntity, context);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void registerForBlocks(BlockApiProvider<A, C> provider, Block... blocks) {
        if (blocks.length == 0) {
            throw new IllegalArgumentException("No blocks given for lookup " + id);
        }
        for (Block block : blocks) {
            // Every provider given for a block is kept and asked in registration order; Fabric
            // keeps only the first provider per block and logs a warning for later ones.
            byBlock.computeIfAbsent(block, unused -> new CopyOnWriteArrayList<>()).add(provider);
        }
    }

    /** The provider answers for block entities of the type, with the block entity and the context. */
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> void registerForBlockEntity(BiFunction<? super T, C, @Nullable A> provider, BlockEntityType<T> type) {
        byBlockEntityType.computeIfAbsent(type, unused -> new CopyOnWriteArrayList<>()).add(
                (level, pos, state, blockEntity, context) -> provider.apply((T) blockEntity, context));
    }

    /** A provider asked for every block after the block's and its block entity type's own. */
    public void registerFallback(BlockApiProvider<A, C> provider) {
        fallbacks.add(provider);
    }

    @FunctionalInterface
    public interface BlockApiProvider<A, C> {
        @Nullable A find(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, C context);
    }
}

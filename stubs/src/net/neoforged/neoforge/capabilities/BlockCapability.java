// Stand-in for NeoForge: net.neoforged.neoforge.capabilities.BlockCapability, written from the addon's callers.
package net.neoforged.neoforge.capabilities;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A capability that blocks offer for a context C (often the side asked from). Providers come from
 * {@link RegisterCapabilitiesEvent}; {@link #getCapability} asks the block's providers, then those of its
 * block entity's type, each in registration order, and returns the first answer that isn't null.
 */
public final class BlockCapability<T, C> {
    private static final Map<Identifier, BlockCapability<?, ?>> CAPABILITIES = new ConcurrentHashMap<>();

    private final Class<T> typeClass;
    private final Class<C> contextClass;
    private final Map<Block, List<IBlockCapabilityProvider<T, C>>> byBlock = new ConcurrentHashMap<>();
    private final Map<BlockEntityType<?>, List<ICapabilityProvider<BlockEntity, C, T>>> byBlockEntityType = new ConcurrentHashMap<>();

    private BlockCapability(Class<T> typeClass, Class<C> contextClass) {
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    /** The capability of that name, made on first request; asking again with other classes throws. */
    @SuppressWarnings("unchecked")
    public static <T, C> BlockCapability<T, C> create(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        BlockCapability<?, ?> capability = CAPABILITIES.computeIfAbsent(name, unused -> new BlockCapability<>(typeClass, contextClass));
        if (capability.typeClass != typeClass || capability.contextClass != contextClass) {
            throw new IllegalArgumentException("Capability " + name + " exists with other classes");
        }
        return (BlockCapability<T, C>) capability;
    }

    /** A capability asked by side (null: no side). */
    public static <T> BlockCapability<T, @Nullable Direction> createSided(Identifier name, Class<T> typeClass) {
        return create(name, typeClass, Direction.class);
    }

    /** What the block at the position offers; a null state or block entity is read from the level. */
    public @Nullable T getCapability(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, C context) {
        if (state == null) {
            state = level.getBlockState(pos);
        }
        if (blockEntity == null && state.hasBlockEntity()) {
            blockEntity = level.getBlockEntity(pos);
        }
        List<IBlockCapabilityProvider<T, C>> blockProviders = byBlock.get(state.getBlock());
        if (blockProviders != null) {
            for (IBlockCapabilityProvider<T, C> provider : blockProviders) {
                T found = provider.getCapability(level, pos, state, blockEntity, context);
                if (found != null) {
                    return found;
                }
            }
        }
        List<ICapabilityProvider<BlockEntity, C, T>> entityProviders = blockEntity == null ? null : byBlockEntityType.get(blockEntity.getType());
        if (entityProviders != null) {
            for (ICapabilityProvider<BlockEntity, C, T> provider : entityProviders) {
                T found = provider.getCapability(blockEntity, context);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void addProvider(Block block, IBlockCapabilityProvider<T, C> provider) {
        byBlock.computeIfAbsent(block, unused -> new CopyOnWriteArrayList<>()).add(provider);
    }

    void addProvider(BlockEntityType<?> type, ICapabilityProvider<BlockEntity, C, T> provider) {
        byBlockEntityType.computeIfAbsent(type, unused -> new CopyOnWriteArrayList<>()).add(provider);
    }
}

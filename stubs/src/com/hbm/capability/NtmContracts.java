// Stand-in for the host mod (com.hbm): com.hbm.capability.NtmContracts, written from the addon's callers.
package com.hbm.capability;

import com.hbm.api.tile.HeatHandler;
import com.hbm.interfaces.TriggerHandler;
import com.hbm.registration.RegistryHandle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Position contracts: what a block position offers as a given interface, either the block itself
 * or its block entity, or (through a proxy) another position's.
 */
public final class NtmContracts {
    /** A heat source (the block entity below a heater, boiler...). */
    public static final Contract<HeatHandler> HEAT_SOURCE = new Contract<>(HeatHandler.class);
    /** Something a detonator can set off. */
    public static final Contract<TriggerHandler> BOMB = new Contract<>(TriggerHandler.class);
    /** An inventory. */
    public static final Contract<Container> INVENTORY = new Contract<>(Container.class);

    private NtmContracts() {
    }

    /** Where a proxied block position answers from instead (null: itself). */
    @FunctionalInterface
    public interface Proxy {
        @Nullable BlockPos anchor(Level level, BlockPos pos, BlockState state);
    }

    /** A found carrier of a contract and the position it answered for. */
    public record Target<T>(BlockPos pos, T handler) {
    }

    public static final class Contract<T> implements ContractLink.Resolver<T> {
        private final Class<T> type;
        private final Map<Block, Proxy> proxies = new HashMap<>();

        Contract(Class<T> type) {
            this.type = type;
        }

        public @Nullable T at(Level level, BlockPos pos) {
            Target<T> target = target(level, pos);
            return target == null ? null : target.handler();
        }

        /** The carrier at the position (after its proxy, if any) and where it was found. */
        public @Nullable Target<T> target(Level level, BlockPos pos) {
            BlockState state = level.getBlockState(pos);
            Proxy proxy = proxies.get(state.getBlock());
            if (proxy != null) {
                BlockPos anchor = proxy.anchor(level, pos, state);
                if (anchor != null && !anchor.equals(pos)) {
                    pos = anchor;
                    state = level.getBlockState(pos);
                }
            }
            if (type.isInstance(state.getBlock())) return new Target<>(pos.immutable(), type.cast(state.getBlock()));
            BlockEntity be = state.hasBlockEntity() ? level.getBlockEntity(pos) : null;
            return type.isInstance(be) ? new Target<>(pos.immutable(), type.cast(be)) : null;
        }
    }

    /** Makes the block's positions answer the contract from the position the proxy names. */
    public static void proxy(Contract<?> contract, RegistryHandle<? extends Block> block, Proxy proxy) {
        contract.proxies.put(block.get(), proxy);
    }

    /** Registers the contracts for the blocks (the host's and, through the addon, its own); the stand-in's contracts answer from any block or block entity, so nothing is recorded. */
    public static synchronized void registerAll(List<RegistryHandle<? extends Block>> handles) {
    }
}

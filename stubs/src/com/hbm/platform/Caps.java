// Stand-in for the host mod (com.hbm): com.hbm.platform.Caps, written from the addon's callers.
package com.hbm.platform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.transfer.v1.context.ContainerItemContext;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.item.ContainerStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageUtil;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.IBlockCapabilityProvider;
import net.neoforged.neoforge.capabilities.ICapabilityProvider;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import team.reborn.energy.api.EnergyStorage;

/**
 * Capability glue. Fabric: block lookups (BlockApiLookup) and the transfer API; registrations queued in
 * {@link #pendingBlocks} / {@link #pending} are attached by {@link #registerPending()} when the host's
 * registration runs. NeoForge: the RegisterCapabilitiesEvent helpers at the end.
 */
public final class Caps {
    /** Block providers waiting for registration. */
    public static final List<BlockRegistration<?, ?>> pendingBlocks = new CopyOnWriteArrayList<>();
    /** Block entity providers waiting for registration. */
    public static final List<Registration> pending = new CopyOnWriteArrayList<>();

    private Caps() {
    }

    /** A provider for the blocks of a lookup. */
    public record BlockRegistration<A, C>(BlockApiLookup<A, C> lookup, Supplier<? extends Block> block,
                                          BlockApiLookup.BlockApiProvider<A, C> provider) {
        void register() {
            registerForBlocks(lookup, provider, block.get());
        }
    }

    /** A provider for the block entities of one type. */
    public static final class Registration {
        private final Runnable register;

        public <A, C, B extends BlockEntity> Registration(BlockApiLookup<A, C> lookup,
                                                          Supplier<? extends BlockEntityType<B>> type,
                                                          BiFunction<B, C, A> provider) {
            this.register = () -> registerForBlockEntity(lookup, provider, type.get());
        }
    }

    /** Attaches every queued provider to its lookup. */
    public static void registerPending() {
        for (BlockRegistration<?, ?> registration : pendingBlocks) registration.register();
        pendingBlocks.clear();
        for (Registration registration : pending) registration.register.run();
        pending.clear();
    }

    public static <A, C> void registerForBlocks(BlockApiLookup<A, C> lookup, BlockApiLookup.BlockApiProvider<A, C> provider,
                                                Block... blocks) {
        lookup.registerForBlocks(provider, blocks);
    }

    public static <A, C, B extends BlockEntity> void registerForBlockEntity(BlockApiLookup<A, C> lookup,
                                                                            BiFunction<? super B, C, A> provider,
                                                                            BlockEntityType<B> type) {
        lookup.registerForBlockEntity(provider, type);
    }

    public static <A, C> BlockLookupCache<A> createCache(BlockApiLookup<A, C> lookup, ServerLevel level, BlockPos pos, C side) {
        return new BlockLookupCache<>(lookup, level, pos, side);
    }

    public static BlockLookupCache<EnergyStorage> createEnergyStoreCache(ServerLevel level, BlockPos pos, Direction side) {
        return new BlockLookupCache<>(EnergyStorage.SIDED, level, pos, side);
    }

    public static BlockLookupCache<Storage<FluidVariant>> createFluidStoreCache(Level level, BlockPos pos, Direction side) {
        return new BlockLookupCache<>(FluidStorage.SIDED, level, pos, side);
    }

    public static BlockLookupCache<Storage<ItemVariant>> createItemStoreCache(ServerLevel level, BlockPos pos, Direction side) {
        return new BlockLookupCache<>(ItemStorage.SIDED, level, pos, side);
    }

    /** Lookups ask afresh on every find(), so there is nothing to invalidate on Fabric. */
    public static void invalidateCaps(Level level, BlockPos pos) {
    }

    /** The fluid store of an item stack (read-only view of the stack), or null. */
    public static Storage<FluidVariant> findFluidStore(ItemStack stack) {
        return FluidStorage.ITEM.find(stack, ContainerItemContext.withConstant(stack));
    }

    /** The fluid store of the item in a container slot, writing back into the slot, or null. */
    public static Storage<FluidVariant> findFluidStore(SimpleContainer container, int slot) {
        return FluidStorage.ITEM.find(container.getItem(slot),
                ContainerItemContext.ofSingleSlot(ContainerStorage.of(container, null).getSlot(slot)));
    }

    /** How much energy the store would take now. */
    public static long insertable(EnergyStorage store) {
        try (Transaction simulation = Transaction.openOuter()) {
            return store.insert(Long.MAX_VALUE, simulation);
        }
    }

    /** How much of the fluid the store would take now. */
    public static long insertable(Storage<FluidVariant> store, Fluid fluid) {
        try (Transaction simulation = Transaction.openOuter()) {
            return store.insert(FluidVariant.of(fluid), Long.MAX_VALUE, simulation);
        }
    }

    /** Moves up to max items like the filter from source to target; returns the count moved. */
    public static long move(Storage<ItemVariant> source, Storage<ItemVariant> target, ItemStack filter, int max) {
        ItemVariant variant = ItemVariant.of(filter);
        return StorageUtil.move(source, target, variant::equals, max, null);
    }

    // ----- NeoForge -----

    public static <T, C> void registerBlock(RegisterCapabilitiesEvent event, BlockCapability<T, C> capability,
                                           IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        event.registerBlock(capability, provider, blocks);
    }

    public static <T, C, B extends BlockEntity> void registerBlockEntity(RegisterCapabilitiesEvent event,
                                                                        BlockCapability<T, C> capability,
                                                                        BlockEntityType<B> type,
                                                                        ICapabilityProvider<? super B, C, T> provider) {
        event.registerBlockEntity(capability, type, provider);
    }

    /** Exposes the fluid handler of the blocks' block entities where the block entity is one. */
    @SuppressWarnings("unchecked")
    public static void registerFluidBlocks(RegisterCapabilitiesEvent event, Block... blocks) {
        registerBlock(event, Capabilities.Fluid.BLOCK,
                (level, pos, state, blockEntity, side) -> blockEntity instanceof ResourceHandler<?> handler
                        ? (ResourceHandler<FluidResource>) handler : null,
                blocks);
    }

    /** Exposes the energy handler of the type's block entities where the block entity is one. */
    public static void registerEnergy0(RegisterCapabilitiesEvent event, BlockEntityType<?> type) {
        registerBlockEntity(event, Capabilities.Energy.BLOCK, type,
                (blockEntity, side) -> blockEntity instanceof EnergyHandler handler ? handler : null);
    }
}

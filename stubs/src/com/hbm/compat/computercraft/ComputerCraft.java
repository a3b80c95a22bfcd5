// Stand-in for the host mod (com.hbm): com.hbm.compat.computercraft.ComputerCraft, written from the addon's callers.
package com.hbm.compat.computercraft;

import com.hbm.blockentity.machine.ReactorZirnoxBlockEntity;
import com.hbm.blocks.ModBlocks;
import com.hbm.platform.Caps;
import com.hbm.platform.Platform;
import com.hbm.registration.RegistryHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.peripheral.PeripheralLookup;

import net.minecraft.world.level.block.Block;

/** ComputerCraft support: whether it is present, and the peripherals addons declare. */
public final class ComputerCraft {
    public static final boolean LOADED = Platform.isModLoaded("computercraft");
    private static final List<Addon<?>> ADDONS = new ArrayList<>();

    private ComputerCraft() {
    }

    /** A machine class exposed as a peripheral on the given blocks (on every face unless sided). */
    public record Addon<B>(Class<B> machine, Function<? super B, ?> factory, boolean sided,
                           List<RegistryHandle<? extends Block>> blocks) {
    }

    /**
     * The machine's peripheral factory, and CC's peripheral lookup at the blocks (attached when the host's
     * registration runs): a machine of the class there gets its peripheral from {@link Peripherals#of}.
     */
    public static <B> void addon(Class<B> machine, Function<? super B, ?> factory, boolean sided,
                                 RegistryHandle<? extends Block>[] blocks) {
        ADDONS.add(new Addon<>(machine, factory, sided, List.of(blocks)));
        Peripherals.register(machine, factory);
        for (RegistryHandle<? extends Block> block : blocks) {
            Caps.pendingBlocks.add(new Caps.BlockRegistration<>(PeripheralLookup.get(), block,
                    (level, pos, state, blockEntity, side) -> machine.isInstance(blockEntity) ? (IPeripheral) Peripherals.of(blockEntity) : null));
        }
    }

    /** The host's own peripherals, registered when CC is loaded: its Zirnox. */
    @SuppressWarnings("unchecked")
    public static void registerHost() {
        addon(ReactorZirnoxBlockEntity.class, Zirnox::new, false, new RegistryHandle[] {ModBlocks.REACTOR_ZIRNOX});
    }

    /** The host's Zirnox peripheral; while the Zirnox is enabled the addon hands out its own in its place. */
    private static final class Zirnox extends SnapshotPeripheral<ReactorZirnoxBlockEntity> {
        Zirnox(ReactorZirnoxBlockEntity machine) {
            super(machine, "zirnox_reactor", 0, 0);
        }

        /**
         * This stub captures nothing, and the Zirnox peripheral has zero value and reference
         * slots.
         */
        @Override
        protected void capture(ReactorZirnoxBlockEntity machine) {
        }
    }
}

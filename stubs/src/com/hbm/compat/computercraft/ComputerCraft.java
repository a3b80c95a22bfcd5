// Stand-in for the host mod (com.hbm): com.hbm.compat.computercraft.ComputerCraft, written from the addon's callers.
package com.hbm.compat.computercraft;

import com.hbm.platform.Platform;
import com.hbm.registration.RegistryHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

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

    public static <B> void addon(Class<B> machine, Function<? super B, ?> factory, boolean sided,
                                 RegistryHandle<? extends Block>[] blocks) {
        ADDONS.add(new Addon<>(machine, factory, sided, List.of(blocks)));
        Peripherals.register(machine, factory);
    }
}

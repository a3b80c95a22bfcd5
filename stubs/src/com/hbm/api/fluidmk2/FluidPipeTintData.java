// Stand-in for the host mod (com.hbm): com.hbm.api.fluidmk2.FluidPipeTintData, written from the addon's callers.
package com.hbm.api.fluidmk2;

import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.NTMFluidProperty;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

import org.jspecify.annotations.Nullable;

/** What fluid each pipe carries, as its tint shows it, kept per level. */
public final class FluidPipeTintData {
    private static final Map<Level, Long2ObjectOpenHashMap<Fluid>> KNOWN = new WeakHashMap<>();

    private FluidPipeTintData() {
    }

    /** Records the pipe's fluid (the server's copy; a client receives it). */
    public static synchronized void sync(Level level, BlockPos pos, Fluid fluid) {
        KNOWN.computeIfAbsent(level, ignored -> new Long2ObjectOpenHashMap<>()).put(pos.asLong(), fluid);
    }

    /** The pipe's fluid as last recorded, or null when none is known. */
    public static synchronized @Nullable Fluid fluidAtIfKnown(Level level, BlockPos pos) {
        Long2ObjectOpenHashMap<Fluid> known = KNOWN.get(level);
        return known == null ? null : known.get(pos.asLong());
    }

    /** The tint (ARGB) of a pipe carrying the fluid: the fluid's colour, grey for none. */
    public static int colorFor(@Nullable Fluid fluid) {
        if (fluid == null || fluid == Fluids.EMPTY) return 0xFF808080;
        NTMFluidProperty property = NTMFluidProperties.get(fluid);
        return property == null ? 0xFFFFFFFF : property.colorARGB();
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.api.fluidmk2.PipeData, written from the addon's callers.
package com.hbm.api.fluidmk2;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** What a fluid pipe node carries: the fluid it is set to. */
public record PipeData(Fluid fluid) {
    public static final PipeData UNSET = new PipeData(Fluids.EMPTY);
    public static final Codec<PipeData> CODEC = BuiltInRegistries.FLUID.byNameCodec().xmap(PipeData::new, PipeData::fluid);
}

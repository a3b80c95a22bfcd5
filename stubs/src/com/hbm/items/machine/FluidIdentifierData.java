// Stand-in for the host mod (com.hbm): com.hbm.items.machine.FluidIdentifierData, written from the addon's callers.
package com.hbm.items.machine;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** The fluids a fluid identifier is set to: the primary one and a secondary one. */
public record FluidIdentifierData(Fluid primary, Fluid secondary) {
    public static final FluidIdentifierData EMPTY = new FluidIdentifierData(Fluids.EMPTY, Fluids.EMPTY);
    public static final Codec<FluidIdentifierData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.FLUID.byNameCodec().fieldOf("primary").forGetter(FluidIdentifierData::primary),
            BuiltInRegistries.FLUID.byNameCodec().fieldOf("secondary").forGetter(FluidIdentifierData::secondary)
    ).apply(instance, FluidIdentifierData::new));
}

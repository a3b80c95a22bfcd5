// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.FluidStackNTM, written from the addon's callers.
package com.hbm.inventory.fluid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.material.Fluid;

/** An amount (mB) of one fluid at one pressure level. */
public record FluidStackNTM(Fluid type, int amount, int pressure) {
    public static final Codec<FluidStackNTM> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.FLUID.byNameCodec().fieldOf("type").forGetter(FluidStackNTM::type),
            Codec.INT.fieldOf("amount").forGetter(FluidStackNTM::amount),
            Codec.INT.optionalFieldOf("pressure", 0).forGetter(FluidStackNTM::pressure)
    ).apply(instance, FluidStackNTM::new));

    public FluidStackNTM(Fluid type, int amount) {
        this(type, amount, 0);
    }
}

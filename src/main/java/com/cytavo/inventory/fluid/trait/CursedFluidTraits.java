/*
 * Adds six fluid trait types to the shared trait registry and gives each key a codec so the traits
 * can be serialized. register chains the keys after "gastank", then pairs each key with a record
 * codec over the trait's public fields or, for the magnetic trait, which has no fields, a flag
 * codec bound to its single instance. The FLUID codec refers to fluids by their registry
 * identifier.
 */
package com.cytavo.inventory.fluid.trait;

import com.hbm.inventory.fluid.trait.FluidTraitCodecs;
import com.hbm.inventory.fluid.trait.FluidTraitRegistry;
import com.hbm.util.RegistryUtil;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.material.Fluid;

public final class CursedFluidTraits {
    /**
     * Decodes an identifier through RegistryUtil.fluid and turns the IllegalStateException thrown
     * for an unknown id into a DataResult error instead of letting it propagate; it encodes by
     * looking up the fluid's key in the built-in fluid registry.
     */
    private static final Codec<Fluid> FLUID = Identifier.CODEC
            .comapFlatMap(id -> {
                try {
                    return DataResult.success(RegistryUtil.fluid(id));
                } catch (IllegalStateException missing) {
                    return DataResult.error(missing::getMessage);
                }
            }, BuiltInRegistries.FLUID::getKey);

    private CursedFluidTraits() { }

    public static void register() {
        // Each call anchors on the key added by the call before it, so these lines rely on running
        // in this order.
        FluidTraitRegistry.insertAfter("gastank", "dfceff", FT_DFCFuel.class);
        FluidTraitRegistry.insertAfter("dfceff", "desc", FT_Description.class);
        FluidTraitRegistry.insertAfter("desc", "lftrcoolant", FT_LFTRCoolant.class);
        FluidTraitRegistry.insertAfter("lftrcoolant", "magnetic", FT_Magnetic.class);
        FluidTraitRegistry.insertAfter("magnetic", "aprcoolant", FT_APRCoolant.class);
        FluidTraitRegistry.insertAfter("aprcoolant", "aprcoolable", FT_APRCoolable.class);

        FluidTraitCodecs.register("dfceff",
                RecordCodecBuilder.<FT_DFCFuel>mapCodec(i -> i.group(
                        Codec.FLOAT.fieldOf("dfc_modifier").forGetter(FT_DFCFuel::getModifier)
                ).apply(i, FT_DFCFuel::new)));
        // The description field holds a translation key, since FT_Description passes it to
        // Component.translatable.
        FluidTraitCodecs.register("desc",
                RecordCodecBuilder.<FT_Description>mapCodec(i -> i.group(
                        Codec.STRING.fieldOf("description").forGetter(t -> t.description),
                        Codec.BOOL.fieldOf("hidden").forGetter(t -> t.hidden)
                ).apply(i, FT_Description::new)));
        FluidTraitCodecs.register("lftrcoolant",
                RecordCodecBuilder.<FT_LFTRCoolant>mapCodec(i -> i.group(
                        Codec.FLOAT.fieldOf("multiplier").forGetter(t -> t.multiplier)
                ).apply(i, FT_LFTRCoolant::new)));
        FluidTraitCodecs.registerFlag("magnetic", FT_Magnetic.INSTANCE);
        // POSITIVE_INT rejects a zero or negative in or out while decoding, matching the
        // constructor check, which would otherwise throw.
        FluidTraitCodecs.register("aprcoolant",
                RecordCodecBuilder.<FT_APRCoolant>mapCodec(i -> i.group(
                        FLUID.fieldOf("conversion").forGetter(t -> t.conversion),
                        ExtraCodecs.POSITIVE_INT.fieldOf("in").forGetter(t -> t.in),
                        ExtraCodecs.POSITIVE_INT.fieldOf("out").forGetter(t -> t.out)
                ).apply(i, FT_APRCoolant::new)));
        FluidTraitCodecs.register("aprcoolable",
                RecordCodecBuilder.<FT_APRCoolable>mapCodec(i -> i.group(
                        FLUID.fieldOf("conversion").forGetter(t -> t.conversion),
                        ExtraCodecs.POSITIVE_INT.fieldOf("in").forGetter(t -> t.in),
                        ExtraCodecs.POSITIVE_INT.fieldOf("out").forGetter(t -> t.out)
                ).apply(i, FT_APRCoolable::new)));
    }
}

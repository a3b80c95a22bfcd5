// Stand-in for the host mod (com.hbm): com.hbm.items.ModDataComponents, written from the addon's callers.
package com.hbm.items;

import com.hbm.inventory.fluid.FluidStackNTM;
import com.hbm.items.machine.FluidIdentifierData;
import com.hbm.registration.Registrar;
import com.hbm.registration.RegistryHandle;
import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.component.ItemContainerContents;

/** The host's item data components. */
public final class ModDataComponents {
    /** The fluids a fluid identifier is set to. */
    public static final RegistryHandle<DataComponentType<FluidIdentifierData>> FLUID_IDENTIFIER = Registrar.registerDataComponent(
            "hbm:fluid_identifier", DataComponentType.<FluidIdentifierData>builder().persistent(FluidIdentifierData.CODEC).build());
    /** The fluid a container item holds. */
    public static final RegistryHandle<DataComponentType<FluidStackNTM>> FLUID_CONTENT = Registrar.registerDataComponent(
            "hbm:fluid_content", DataComponentType.<FluidStackNTM>builder().build());
    /** Spent fuel that is still hot. */
    public static final RegistryHandle<DataComponentType<Boolean>> DECAY_HEAT = Registrar.registerDataComponent(
            "hbm:decay_heat", DataComponentType.<Boolean>builder().persistent(Codec.BOOL).build());
    /** An item carrying the contagion. */
    public static final RegistryHandle<DataComponentType<Boolean>> CONTAGION = Registrar.registerDataComponent(
            "hbm:contagion", DataComponentType.<Boolean>builder().persistent(Codec.BOOL).build());
    /** A crate with spiders in it. */
    public static final RegistryHandle<DataComponentType<Boolean>> SPIDERS = Registrar.registerDataComponent(
            "hbm:spiders", DataComponentType.<Boolean>builder().persistent(Codec.BOOL).build());
    /** The block positions (packed) a detonator is linked to. */
    public static final RegistryHandle<DataComponentType<List<Long>>> DETONATOR_POS_LIST = Registrar.registerDataComponent(
            "hbm:detonator_pos_list", DataComponentType.<List<Long>>builder().persistent(Codec.LONG.listOf()).build());
    /** The mods installed in a piece of armour. */
    public static final RegistryHandle<DataComponentType<ItemContainerContents>> ARMOR_MODS = Registrar.registerDataComponent(
            "hbm:armor_mods", DataComponentType.<ItemContainerContents>builder().persistent(ItemContainerContents.CODEC).build());

    private ModDataComponents() {
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.items.ModCreativeTabs, written from the addon's callers.
package com.hbm.items;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/** The host's creative mode tabs: one per {@link CreativeContents.Tab}, named hbm:&lt;tab&gt;, listing that tab's contents. */
public final class ModCreativeTabs {
    /** The host's blocks and generated items it lists besides the items ModItems lists, by tab. */
    private static final Map<CreativeContents.Tab, List<String>> LISTED = Map.of(
            CreativeContents.Tab.BLOCKS, List.of("brick_concrete", "deco_rbmk_smooth", "plushie_derg", "trapdoor_steel"),
            CreativeContents.Tab.MACHINES, List.of("machine_diesel", "radiorec", "dfc_receiver", "dfc_stabilizer", "pwr_casing",
                    "pwr_channel", "pwr_control", "pwr_controller", "pwr_fuel", "pwr_heatex", "pwr_heatsink",
                    "pwr_neutron_source", "pwr_port", "pwr_reflector"),
            CreativeContents.Tab.PARTS, List.of("plate_cast_iron", "plate_welded_iron"),
            CreativeContents.Tab.WEAPONS, List.of("grenade_filling_schrab"));

    private ModCreativeTabs() {
    }

    /** Lists the blocks above in their tabs and registers the tabs (the host's registration, once). */
    public static void register() {
        LISTED.forEach((tab, ids) -> {
            for (String id : ids)
                CreativeContents.list(tab, () -> new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("hbm", id))));
        });
        for (CreativeContents.Tab tab : CreativeContents.Tab.values()) {
            String name = tab.name().toLowerCase(Locale.ROOT);
            Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, Identifier.fromNamespaceAndPath("hbm", name),
                    new CreativeModeTab(Component.translatable("itemGroup.hbm." + name), CreativeModeTab.Type.CATEGORY, false,
                            (parameters, output) -> CreativeContents.accept(tab, output::accept)));
        }
    }
}

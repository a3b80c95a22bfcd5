// Stand-in for Fabric API: net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents, written from the addon's callers.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;

public final class CreativeModeTabEvents {
    private static final Map<ResourceKey<CreativeModeTab>, Event<ModifyOutput>> BY_TAB = new HashMap<>();

    /** Fired for every tab after its own event, while its contents are built. */
    public static final Event<ModifyOutputAll> MODIFY_OUTPUT_ALL = new Event<>(listeners -> (tab, output) -> {
        for (ModifyOutputAll listener : listeners) {
            listener.modifyOutput(tab, output);
        }
    });

    private CreativeModeTabEvents() {
    }

    /** The event fired while the contents of the tab under this key are built. */
    public static Event<ModifyOutput> modifyOutputEvent(ResourceKey<CreativeModeTab> key) {
        return BY_TAB.computeIfAbsent(key, _ -> new Event<>(listeners -> output -> {
            for (ModifyOutput listener : listeners) {
                listener.modifyOutput(output);
            }
        }));
    }

    @FunctionalInterface
    public interface ModifyOutput {
        void modifyOutput(FabricCreativeModeTabOutput output);
    }

    @FunctionalInterface
    public interface ModifyOutputAll {
        void modifyOutput(CreativeModeTab tab, FabricCreativeModeTabOutput output);
    }
}

// Stand-in for Minecraft: net.minecraft.world.item.CreativeModeTabs, written from the addon's callers.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlagSet;

import org.jspecify.annotations.Nullable;

/**
 * Keys of the vanilla tabs the callers name. The tabs are registered (empty) the first time the
 * class is used, so other code can add to them by key.
 */
public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = register("building_blocks", false);
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = register("tools_and_utilities", false);
    public static final ResourceKey<CreativeModeTab> COMBAT = register("combat", false);
    public static final ResourceKey<CreativeModeTab> OP_BLOCKS = register("op_blocks", true);

    private static CreativeModeTab.@Nullable ItemDisplayParameters cachedParameters;

    /** Registers the tabs above (they are registered as this class loads). */
    public static void bootstrap() {
    }

    private static ResourceKey<CreativeModeTab> register(String name, boolean alignedRight) {
        ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace(name));
        // Every tab's generator adds nothing here, so a tab holds only what loader events add.
        // Minecraft's vanilla tabs list their vanilla items.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, key, new CreativeModeTab(
                Component.translatable("itemGroup." + name), CreativeModeTab.Type.CATEGORY, alignedRight, (parameters, output) -> {
                }));
        return key;
    }

    /** Builds every registered tab's contents again when the parameters changed; true if it did. */
    public static boolean tryRebuildTabContents(FeatureFlagSet enabledFeatures, boolean hasPermissions, HolderLookup.Provider holders) {
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(enabledFeatures, hasPermissions, holders);
        if (cachedParameters != null && Objects.equals(cachedParameters, parameters))
            return false;
        cachedParameters = parameters;
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB)
            tab.buildContents(parameters);
        return true;
    }
}

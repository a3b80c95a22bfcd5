// Stand-in for Minecraft: net.minecraft.world.item.CreativeModeTab, written from the addon's callers.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.event.EventHooks;

/** A creative tab: its title, type, alignment and the generator that lists its items. */
public class CreativeModeTab {
    private final Component displayName;
    private final Type type;
    private final boolean alignedRight;
    public final DisplayItemsGenerator displayItemsGenerator;
    private Set<ItemStack> displayItems = ItemStackLinkedSet.createTypeAndComponentsSet();

    public CreativeModeTab(Component displayName, Type type, boolean alignedRight, DisplayItemsGenerator displayItemsGenerator) {
        this.displayName = displayName;
        this.type = type;
        this.alignedRight = alignedRight;
        this.displayItemsGenerator = displayItemsGenerator;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public Type getType() {
        return type;
    }

    public boolean isAlignedRight() {
        return alignedRight;
    }

    public Collection<ItemStack> getDisplayItems() {
        return displayItems;
    }

    /**
     * Lists the tab's items again (search-only items are left out). The loaders hook in here: NeoForge's
     * EventHooks runs the generator and then its BuildCreativeModeTabContentsEvent, then Fabric API's
     * modify-output events for the tab's key and for all tabs edit the result; the stand-in runs both, a
     * loader that isn't running has no listeners.
     */
    public void buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> display = new ArrayList<>();
        EventHooks.onCreativeModeTabBuildContents(this, displayItemsGenerator, parameters, (stack, visibility) -> {
            if (visibility != TabVisibility.SEARCH_TAB_ONLY)
                display.add(stack);
        });
        // The tab keeps no search list: what the events add to it is not read.
        FabricCreativeModeTabOutput output = new FabricCreativeModeTabOutput(parameters, display, new ArrayList<>());
        CreativeModeTabEvents.modifyOutputEvent(BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(this).orElseThrow()).invoker().modifyOutput(output);
        CreativeModeTabEvents.MODIFY_OUTPUT_ALL.invoker().modifyOutput(this, output);
        // A stack added twice is kept once here, and items are not checked against the enabled
        // features. Minecraft's own tab builder throws on a duplicate stack and leaves out items
        // that are not enabled.
        Set<ItemStack> tab = ItemStackLinkedSet.createTypeAndComponentsSet();
        tab.addAll(display);
        displayItems = tab;
    }

    public enum Type {
        CATEGORY,
        INVENTORY,
        HOTBAR,
        SEARCH
    }

    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS,
        PARENT_TAB_ONLY,
        SEARCH_TAB_ONLY
    }

    public record ItemDisplayParameters(FeatureFlagSet enabledFeatures, boolean hasPermissions, HolderLookup.Provider holders) {
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(ItemStack stack) {
            accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        default void accept(ItemLike item, TabVisibility visibility) {
            accept(new ItemStack(item), visibility);
        }

        default void accept(ItemLike item) {
            accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }
}

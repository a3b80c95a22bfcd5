// Stand-in for the host mod (com.hbm): com.hbm.integration.recipeviewer.RecipePages, written from the addon's callers.
package com.hbm.integration.recipeviewer;

import com.hbm.inventory.recipes.loader.GenericRecipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** The host's recipe pages and the pages addons add. Mixin target (fixed, hiddenStacks). */
public final class RecipePages {
    public static final GenericMachinePage<GenericRecipe> CENTRIFUGE = machine("centrifuge");
    public static final GenericMachinePage<GenericRecipe> CHEMICAL_PLANT = machine("chemical_plant");
    public static final GenericMachinePage<GenericRecipe> ASSEMBLY = machine("assembly");
    public static final GenericMachinePage<GenericRecipe> REFINERY = machine("refinery");
    public static final GenericMachinePage<GenericRecipe> VACUUM_REFINERY = machine("vacuum_refinery");
    public static final GenericMachinePage<GenericRecipe> CRACKING = machine("cracking");
    public static final GenericMachinePage<GenericRecipe> REFORMING = machine("reforming");
    public static final GenericMachinePage<GenericRecipe> HYDROTREATING = machine("hydrotreating");
    public static final GenericMachinePage<GenericRecipe> ARC_WELDER = machine("arc_welder");
    public static final GenericMachinePage<GenericRecipe> SOLDERING = machine("soldering");
    public static final GenericMachinePage<GenericRecipe> CRYSTALLIZER = machine("crystallizer");
    public static final GenericMachinePage<GenericRecipe> PUREX = machine("purex");
    public static final GenericMachinePage<GenericRecipe> PLASMA_FORGE = machine("plasma_forge");
    public static final RTGPage RTG = new RTGPage();

    private static final List<RecipePage<?>> ADDON = new ArrayList<>();
    private static final List<ClickArea> CLICK_AREAS = new ArrayList<>();

    private RecipePages() {
    }

    private static GenericMachinePage<GenericRecipe> machine(String name) {
        return new GenericMachinePage<>(Identifier.fromNamespaceAndPath("hbm", name), GenericRecipe.class);
    }

    /** The host's own pages, in display order. */
    public static List<RecipePage<?>> fixed() {
        return List.of(CENTRIFUGE, CHEMICAL_PLANT, ASSEMBLY, REFINERY, VACUUM_REFINERY, CRACKING, REFORMING,
                HYDROTREATING, ARC_WELDER, SOLDERING, CRYSTALLIZER, PUREX, PLASMA_FORGE, RTG);
    }

    /** Adds an addon page. */
    public static void addon(RecipePage<?> page) {
        ADDON.add(page);
    }

    /** Clicking the area (x, y, w, h) of the screen opens the page. */
    public static void addonClickArea(Class<? extends Screen> screen, int x, int y, int w, int h, RecipePage<?> page) {
        CLICK_AREAS.add(new ClickArea(screen, x, y, w, h, page));
    }

    /** Stacks the viewers hide (a new mutable list each call). */
    public static List<ItemStack> hiddenStacks() {
        return new ArrayList<>();
    }

    private record ClickArea(Class<? extends Screen> screen, int x, int y, int w, int h, RecipePage<?> page) {
    }
}

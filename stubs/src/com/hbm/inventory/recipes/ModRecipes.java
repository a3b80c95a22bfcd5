// Stand-in for the host mod (com.hbm): com.hbm.inventory.recipes.ModRecipes, written from the addon's callers.
package com.hbm.inventory.recipes;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.hbm.inventory.recipes.loader.GenericRecipes;
import com.hbm.inventory.recipes.loader.SimpleGenericRecipes;

import net.minecraft.world.item.crafting.RecipeSerializer;

/** The host's recipe tables, and the tables addons add. */
public final class ModRecipes {
    private static final List<GenericRecipes<?, ?>> TABLES = new CopyOnWriteArrayList<>();

    public static final SimpleGenericRecipes<ChemicalPlantRecipe> CHEMICAL_PLANT = host("hbm:chemical_plant", ChemicalPlantRecipe.SERIALIZER);
    public static final SimpleGenericRecipes<SolderingRecipe> SOLDERING = host("hbm:soldering", SolderingRecipe.SERIALIZER);
    public static final SimpleGenericRecipes<PlasmaForgeRecipe> PLASMA_FORGE = host("hbm:plasma_forge", PlasmaForgeRecipe.SERIALIZER);
    public static final SimpleGenericRecipes<ArcWelderRecipe> ARC_WELDER = host("hbm:arc_welder", ArcWelderRecipe.SERIALIZER);

    private ModRecipes() {
    }

    private static <R extends com.hbm.inventory.recipes.loader.GenericRecipe> SimpleGenericRecipes<R> host(String name, RecipeSerializer<R> serializer) {
        SimpleGenericRecipes<R> table = new SimpleGenericRecipes<>() {
            protected String registryName() {
                return name;
            }

            protected RecipeSerializer<R> serializer() {
                return serializer;
            }
        };
        TABLES.add(table);
        return table;
    }

    /** Adds an addon's table to the tables the host loads and lists; a table is added once. */
    public static void addon(GenericRecipes<?, ?> table) {
        if (!TABLES.contains(table)) TABLES.add(table);
    }

    /** Every table: the host's, then the addons' in the order they were added. */
    public static List<GenericRecipes<?, ?>> tables() {
        return List.copyOf(TABLES);
    }
}

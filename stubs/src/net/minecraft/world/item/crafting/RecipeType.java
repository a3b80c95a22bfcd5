// Stand-in for Minecraft: net.minecraft.world.item.crafting.RecipeType, written from the addon's callers.
package net.minecraft.world.item.crafting;

/** A kind of recipe, looked up by the machines that use it. */
public interface RecipeType<T extends Recipe<?>> {
    /**
     * Not registered here; Minecraft registers it.
     */
    RecipeType<SmeltingRecipe> SMELTING = simple("smelting");

    static <T extends Recipe<?>> RecipeType<T> simple(String name) {
        return new RecipeType<>() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}

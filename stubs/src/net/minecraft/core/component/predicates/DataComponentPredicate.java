// Stand-in for Minecraft: net.minecraft.core.component.predicates.DataComponentPredicate, written from the addon's callers.
package net.minecraft.core.component.predicates;

public class DataComponentPredicate {
    public static class Type {
    }
}

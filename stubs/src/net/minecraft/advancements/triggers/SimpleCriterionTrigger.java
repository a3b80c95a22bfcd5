// Stand-in for Minecraft: net.minecraft.advancements.triggers.SimpleCriterionTrigger, written from the addon's callers.
package net.minecraft.advancements.triggers;

public class SimpleCriterionTrigger<T> {
}

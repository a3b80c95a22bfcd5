// Stand-in for Minecraft: net.minecraft.core.dispenser.DefaultDispenseItemBehavior, written from the addon's callers.
package net.minecraft.core.dispenser;

public class DefaultDispenseItemBehavior {
}

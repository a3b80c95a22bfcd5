// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.trait.FluidTrait, written from the addon's callers.
package com.hbm.inventory.fluid.trait;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/** A property of a fluid kind; the tooltip lines are empty unless a trait adds them. */
public interface FluidTrait {
    default void describe(Consumer<Component> info) {
    }

    default void describeDetails(Consumer<Component> info) {
    }
}

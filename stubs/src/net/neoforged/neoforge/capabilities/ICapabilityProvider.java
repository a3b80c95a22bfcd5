// Stand-in for NeoForge: net.neoforged.neoforge.capabilities.ICapabilityProvider, written from the addon's callers.
package net.neoforged.neoforge.capabilities;

import org.jspecify.annotations.Nullable;

/** Answers a capability of an object (a block entity, an item stack), or null. */
@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    @Nullable T getCapability(O object, C context);
}

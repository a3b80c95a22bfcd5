// Stand-in for NeoForge: net.neoforged.neoforge.registries.DeferredHolder, written from the addon's callers.
package net.neoforged.neoforge.registries;

public class DeferredHolder<T, U> {
}

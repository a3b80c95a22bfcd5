// Stand-in for NeoForge: net.neoforged.neoforge.registries.DeferredRegister, written from the addon's callers.
package net.neoforged.neoforge.registries;

public class DeferredRegister<T> {
}

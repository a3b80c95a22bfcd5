// Stand-in for NeoForge: net.neoforged.fml.common.Mod, written from the addon's callers.
package net.neoforged.fml.common;

public @interface Mod {
}

// Stand-in for NeoForge: net.neoforged.neoforge.common.NeoForge, written from the addon's callers.
package net.neoforged.neoforge.common;

public class NeoForge {
}

// Stand-in for NeoForge: net.neoforged.api.distmarker.Dist, written from the addon's callers.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}

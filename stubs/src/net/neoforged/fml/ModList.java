// Stand-in for NeoForge's FML: net.neoforged.fml.ModList, written from the host's callers.
package net.neoforged.fml;

/** The mods that FML loaded. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return ModLoader.isLoaded(modId);
    }
}

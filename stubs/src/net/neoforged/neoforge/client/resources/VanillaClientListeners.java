// Stand-in for NeoForge: net.neoforged.neoforge.client.resources.VanillaClientListeners, written from the addon's callers.
package net.neoforged.neoforge.client.resources;

import net.minecraft.resources.Identifier;

/** The ids of vanilla's client reload listeners, for ordering. */
public final class VanillaClientListeners {
    public static final Identifier FONTS = Identifier.withDefaultNamespace("fonts");
    public static final Identifier MODELS = Identifier.withDefaultNamespace("models");

    private VanillaClientListeners() {
    }
}

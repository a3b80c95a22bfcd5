// Stand-in for Fabric: net.fabricmc.fabric.api.resource.v1.reloader.ResourceReloaderKeys, written from the addon's callers.
package net.fabricmc.fabric.api.resource.v1.reloader;

import net.minecraft.resources.Identifier;

/** The ids of vanilla's reload listeners, for ordering. */
public final class ResourceReloaderKeys {
    private ResourceReloaderKeys() {
    }

    public static final class Client {
        public static final Identifier FONTS = Identifier.withDefaultNamespace("fonts");
        public static final Identifier MODELS = Identifier.withDefaultNamespace("models");

        private Client() {
        }
    }
}

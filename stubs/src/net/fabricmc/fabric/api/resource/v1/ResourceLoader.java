// Stand-in for Fabric: net.fabricmc.fabric.api.resource.v1.ResourceLoader, written from the addon's callers.
package net.fabricmc.fabric.api.resource.v1;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/** Client only here (the callers register client resource listeners): registrations are dropped. */
public final class ResourceLoader {
    private static final ResourceLoader INSTANCE = new ResourceLoader();

    private ResourceLoader() {
    }

    public static ResourceLoader get(PackType type) {
        // Every pack type gets this one instance here; Fabric keeps separate loaders per type.
        return INSTANCE;
    }

    public void registerReloadListener(Identifier id, ResourceManagerReloadListener listener) {
    }

    /** The second listener reloads after the first. */
    public void addListenerOrdering(Identifier first, Identifier second) {
    }
}

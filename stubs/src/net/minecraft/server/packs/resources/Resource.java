// Stand-in for Minecraft: net.minecraft.server.packs.resources.Resource, written from the addon's callers.
package net.minecraft.server.packs.resources;

import net.minecraft.server.packs.PackResources;

import java.io.IOException;
import java.io.InputStream;

/** One file of a resource pack. */
public class Resource {
    private final PackResources source;
    private final IoSupplier<InputStream> streamSupplier;
    private final IoSupplier<ResourceMetadata> metadataSupplier;

    public Resource(PackResources source, IoSupplier<InputStream> streamSupplier, IoSupplier<ResourceMetadata> metadataSupplier) {
        this.source = source;
        this.streamSupplier = streamSupplier;
        this.metadataSupplier = metadataSupplier;
    }

    public PackResources source() {
        return source;
    }

    public String sourcePackId() {
        return source.packId();
    }

    public InputStream open() throws IOException {
        return streamSupplier.get();
    }

    public ResourceMetadata metadata() throws IOException {
        // The supplier is called on every call, where Minecraft's Resource reads the metadata once
        // and caches it.
        return metadataSupplier.get();
    }
}

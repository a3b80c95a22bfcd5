// Stand-in for Minecraft: net.minecraft.resources.FileToIdConverter, written from the addon's callers.
package net.minecraft.resources;

/** Maps resource ids to file paths under a prefix, with an extension. */
public class FileToIdConverter {
    private final String prefix;
    private final String extension;

    public FileToIdConverter(String prefix, String extension) {
        this.prefix = prefix;
        this.extension = extension;
    }

    public Identifier idToFile(Identifier id) {
        return id.withPath(prefix + "/" + id.getPath() + extension);
    }
}

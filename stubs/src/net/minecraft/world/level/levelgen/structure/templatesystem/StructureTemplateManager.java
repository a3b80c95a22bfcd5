// Stand-in for Minecraft: net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager, written from the addon's callers.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;

/**
 * The structure templates of a server, by id. Templates are added with {@link #register}; one not
 * added is read, once, from the data packs, here the class path:
 * {@code data/<namespace>/structure/<path>.nbt}.
 */
public class StructureTemplateManager {
    private final Map<Identifier, Optional<StructureTemplate>> templates = new ConcurrentHashMap<>();

    public Optional<StructureTemplate> get(Identifier id) {
        return templates.computeIfAbsent(id, StructureTemplateManager::loadFromClassPath);
    }

    private static Optional<StructureTemplate> loadFromClassPath(Identifier id) {
        String path = "data/" + id.getNamespace() + "/structure/" + id.getPath() + ".nbt";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = StructureTemplateManager.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            return Optional.of(StructureTemplate.load(BuiltInRegistries.BLOCK, NbtIo.readCompressed(in)));
        } catch (IOException e) {
            // A read that fails throws here, where Minecraft logs the error and gives an empty
            // result.
            throw new UncheckedIOException("Can't read structure template " + id, e);
        }
    }
}

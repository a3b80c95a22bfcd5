// Stand-in for Minecraft: net.minecraft.resources.RegistryDataLoader, written from the addon's callers.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;
import net.minecraft.world.level.dimension.LevelStem;

/**
 * Loads the data-driven registries as a server does when its world starts. The data packs are
 * the class path: for each registry, every {@code data/<namespace>/<registry path>/<id>.json}
 * (the addon's resources, and the stand-ins' for what the game ships) is decoded with the
 * registry's codec, through registry ops, into a new MappedRegistry. Registries are read in list
 * order, so an entry may name entries of the registries before it. Then the tags of these and of
 * the built-in registries are bound ({@link TagLoader}). A file that doesn't decode fails the load.
 */
public final class RegistryDataLoader {
    /** One data-driven registry and the codec of its entries. */
    public record RegistryData<T>(ResourceKey<? extends Registry<T>> key, Codec<T> elementCodec) {
    }

    /**
     * The registries of a world's data, those the dimensions refer to first. Mods add their own
     * data-pack registries here (as the loaders' APIs do) before a world loads.
     */
    public static final List<RegistryData<?>> WORLDGEN_REGISTRIES = new ArrayList<>(List.of(
        new RegistryData<>(Registries.DAMAGE_TYPE, DamageType.DIRECT_CODEC),
        new RegistryData<>(Registries.BIOME, Biome.DIRECT_CODEC),
        new RegistryData<>(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST, MultiNoiseBiomeSourceParameterList.DIRECT_CODEC)));

    /** The dimensions the world is made with. */
    public static final List<RegistryData<?>> DIMENSION_REGISTRIES = List.of(
        new RegistryData<>(Registries.LEVEL_STEM, LevelStem.CODEC));

    private RegistryDataLoader() {
    }

    /** The world-generation registries and the dimensions, loaded from the class path, with all tags bound. */
    public static RegistryAccess.ImmutableRegistryAccess load() {
        List<RegistryData<?>> all = new ArrayList<>(WORLDGEN_REGISTRIES);
        all.addAll(DIMENSION_REGISTRIES);
        return load(all);
    }

    /** The given registries, loaded from the class path in order; then the tags of them and of the built-in registries. */
    public static RegistryAccess.ImmutableRegistryAccess load(List<RegistryData<?>> registries) {
        List<MappedRegistry<?>> loaded = new ArrayList<>();
        for (RegistryData<?> data : registries) loaded.add(new MappedRegistry<>(data.key()));
        RegistryAccess.ImmutableRegistryAccess access = new RegistryAccess.ImmutableRegistryAccess(loaded);
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, access);
        for (int i = 0; i < registries.size(); i++) loadContents(registries.get(i), loaded.get(i), ops);
        for (MappedRegistry<?> registry : loaded) TagLoader.loadTagsFor(registry);
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) TagLoader.loadTagsFor(registry);
        return access;
    }

    @SuppressWarnings("unchecked")
    private static <T> void loadContents(RegistryData<T> data, MappedRegistry<?> target, RegistryOps<JsonElement> ops) {
        MappedRegistry<T> registry = (MappedRegistry<T>) target;
        listJson(registryDirPath(data.key())).forEach((id, files) -> {
            // Only the first file for an id in class-path order is read, and later copies are
            // ignored; Minecraft instead takes the file from the data pack with the highest
            // priority.
            JsonElement json = readJson(files.getFirst());
            DataResult<T> value = data.elementCodec().parse(ops, json);
            // This stub fails on the first entry that does not decode, whereas Minecraft gathers
            // the errors of every registry and reports them together before it fails.
            if (value.isError())
                throw new IllegalStateException("Failed to load " + id + " of registry " + data.key().identifier() + " from " + files.getFirst()
                    + ": " + value.message());
            registry.register(ResourceKey.create(data.key(), id), value.getOrThrow());
        });
    }

    /** The folder of a registry's entries under data/&lt;namespace&gt;/: its path, with the namespace when it isn't minecraft. */
    public static String registryDirPath(ResourceKey<? extends Registry<?>> key) {
        Identifier id = key.identifier();
        return id.getNamespace().equals("minecraft") ? id.getPath() : id.getNamespace() + "/" + id.getPath();
    }

    /**
     * Every {@code data/<namespace>/<directory>/<path>.json} on the class path, by id
     * {@code <namespace>:<path>}, each with its files in class path order.
     */
    public static Map<Identifier, List<URL>> listJson(String directory) {
        Map<Identifier, List<URL>> found = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = classLoader().getResources("data");
            for (URL root : Collections.list(roots)) {
                if (root.getProtocol().equals("file")) listDirectory(Path.of(root.toURI()), directory, found);
                else if (root.getProtocol().equals("jar")) listJar(root, directory, found);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static void listDirectory(Path data, String directory, Map<Identifier, List<URL>> found) throws IOException {
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path namespace : namespaces.sorted().toList()) {
                Path dir = namespace.resolve(directory);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                        String relative = dir.relativize(file).toString().replace(java.io.File.separatorChar, '/');
                        Identifier id = Identifier.fromNamespaceAndPath(namespace.getFileName().toString(), relative.substring(0, relative.length() - 5));
                        found.computeIfAbsent(id, unused -> new ArrayList<>()).add(file.toUri().toURL());
                    }
                }
            }
        }
    }

    private static void listJar(URL root, String directory, Map<Identifier, List<URL>> found) throws IOException {
        URLConnection connection = root.openConnection();
        if (!(connection instanceof JarURLConnection jarConnection)) return;
        connection.setUseCaches(false);
        String jarUri = jarConnection.getJarFileURL().toString();
        try (JarFile jar = jarConnection.getJarFile()) {
            for (JarEntry entry : Collections.list(jar.entries())) {
                String name = entry.getName();
                if (entry.isDirectory() || !name.startsWith("data/") || !name.endsWith(".json")) continue;
                int slash = name.indexOf('/', 5);
                if (slash < 0) continue;
                String namespace = name.substring(5, slash);
                String prefix = directory + "/";
                String rest = name.substring(slash + 1);
                if (!rest.startsWith(prefix)) continue;
                String path = rest.substring(prefix.length(), rest.length() - 5);
                found.computeIfAbsent(Identifier.fromNamespaceAndPath(namespace, path), unused -> new ArrayList<>())
                    .add(URI.create("jar:" + jarUri + "!/" + name).toURL());
            }
        }
    }

    /** A JSON file's content. */
    public static JsonElement readJson(URL file) {
        try (InputStream in = file.openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("Can't read " + file, e);
        }
    }

    private static ClassLoader classLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : RegistryDataLoader.class.getClassLoader();
    }
}

// Stand-in for Minecraft: net.minecraft.tags.TagLoader, written from the addon's callers.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;

/**
 * Reads the tags of a registry from the class path ({@code data/<namespace>/tags/<registry
 * path>/<id>.json}: {"replace": false, "values": ["ns:id", "#ns:tag", {"id": …, "required": false}]})
 * and binds them with {@link MappedRegistry#bindTag}. The files of one tag are merged in class path
 * order ("replace" drops what the files before it gave). The game's own data isn't here, so an
 * entry naming an element or a tag that nothing supplies is left out rather than failing the tag.
 */
public final class TagLoader {
    private TagLoader() {
    }

    /** The folder of a registry's tags under data/&lt;namespace&gt;/. */
    public static String tagsDirPath(net.minecraft.resources.ResourceKey<? extends Registry<?>> key) {
        return "tags/" + RegistryDataLoader.registryDirPath(key);
    }

    /** Binds every tag the class path has for the registry (a MappedRegistry; others are left alone). */
    public static <T> void loadTagsFor(Registry<T> registry) {
        if (!(registry instanceof MappedRegistry<T> mapped)) return;
        Map<Identifier, List<URL>> files = RegistryDataLoader.listJson(tagsDirPath(registry.key()));
        if (files.isEmpty()) return;
        Map<Identifier, List<Entry>> entries = new LinkedHashMap<>();
        files.forEach((id, urls) -> {
            List<Entry> merged = new ArrayList<>();
            for (URL url : urls) {
                JsonObject json = RegistryDataLoader.readJson(url).getAsJsonObject();
                if (json.has("replace") && json.get("replace").getAsBoolean()) merged.clear();
                if (json.has("values"))
                    for (JsonElement value : json.getAsJsonArray("values")) merged.add(Entry.read(value));
            }
            entries.put(id, merged);
        });
        Map<Identifier, Set<Holder<T>>> resolved = new LinkedHashMap<>();
        for (Identifier id : entries.keySet()) resolve(mapped, id, entries, resolved, new HashSet<>());
        resolved.forEach((id, holders) -> mapped.bindTag(TagKey.create(mapped.key(), id), List.copyOf(holders)));
    }

    private static <T> Set<Holder<T>> resolve(MappedRegistry<T> registry, Identifier id, Map<Identifier, List<Entry>> entries,
                                              Map<Identifier, Set<Holder<T>>> resolved, Set<Identifier> resolving) {
        Set<Holder<T>> done = resolved.get(id);
        if (done != null) return done;
        if (!resolving.add(id)) throw new IllegalStateException("Tag cycle in " + registry.key().identifier() + " through #" + id);
        Set<Holder<T>> holders = new LinkedHashSet<>();
        for (Entry entry : entries.get(id)) {
            if (entry.tag()) {
                if (entries.containsKey(entry.id())) holders.addAll(resolve(registry, entry.id(), entries, resolved, resolving));
                else registry.get(TagKey.create(registry.key(), entry.id())).ifPresent(set -> set.forEach(holders::add));
            } else {
                Optional<Holder.Reference<T>> holder = registry.get(entry.id());
                holder.ifPresent(holders::add);
            }
        }
        resolving.remove(id);
        resolved.put(id, holders);
        return holders;
    }

    /** One value of a tag file: an element id, or a tag id (written with #). */
    private record Entry(Identifier id, boolean tag) {
        static Entry read(JsonElement value) {
            // Only "id" is read from an object entry, so its "required" flag changes nothing here;
            // the game fails the tag when a required entry is missing.
            String text = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            boolean tag = text.startsWith("#");
            return new Entry(Identifier.parse(tag ? text.substring(1) : text), tag);
        }
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.config.HbmConfig, written from the addon's callers.
package com.hbm.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * The host's config. STORE holds the client entries; RUNTIME and CONTENT are the server-side configs with
 * their own stores. The schema is the entries of every {@link ConfigSchemaExtension} found by ServiceLoader.
 * No file is read: a value is its entry's default until set.
 */
public class HbmConfig {
    private static final List<ConfigEntry<?>> SCHEMA = discover();
    public static final Store STORE = new Store(ConfigEntry.Domain.CLIENT);
    public static final HbmConfig RUNTIME = new RuntimeConfig();
    public static final HbmConfig CONTENT = new ContentConfig();

    private final Store store;

    HbmConfig(ConfigEntry.Domain domain) {
        this.store = new Store(domain);
    }

    public Store store() {
        return store;
    }

    /** Every entry the extensions declare, in discovery order. */
    public static List<ConfigEntry<?>> schema() {
        return SCHEMA;
    }

    private static List<ConfigEntry<?>> discover() {
        List<ConfigEntry<?>> entries = new ArrayList<>();
        for (ConfigSchemaExtension extension : ServiceLoader.load(ConfigSchemaExtension.class))
            entries.addAll(extension.entries());
        return Collections.unmodifiableList(entries);
    }

    /** Values of one domain's entries. */
    public static final class Store {
        private final ConfigEntry.Domain domain;
        private final Map<ConfigEntry<?>, Object> values = new LinkedHashMap<>();

        Store(ConfigEntry.Domain domain) {
            this.domain = domain;
        }

        @SuppressWarnings("unchecked")
        public <T> T get(ConfigEntry<T> entry) {
            check(entry);
            return values.containsKey(entry) ? (T) values.get(entry) : entry.defaultValue();
        }

        public <T> void set(ConfigEntry<T> entry, T value) {
            check(entry);
            values.put(entry, value);
        }

        private void check(ConfigEntry<?> entry) {
            if (entry.domain() != domain)
                throw new IllegalArgumentException(entry.section() + "." + entry.key() + " is a " + entry.domain() + " entry, not " + domain);
        }
    }
}

// Stand-in for Distant Horizons: com.seibel.distanthorizons.api.DhApi, written from the addon's callers.
package com.seibel.distanthorizons.api;

/** Entry point of the Distant Horizons API. */
public final class DhApi {
    private DhApi() {
    }

    /** API parts available once DH has started. */
    public static final class Delayed {
        /** DH's configuration; null until DH has started. */
        public static Configs configs;

        private Delayed() {
        }
    }

    /** The configuration groups. */
    public interface Configs {
        GraphicsConfigs graphics();
    }

    public interface GraphicsConfigs {
        /** Render distance of DH chunks, in chunks. */
        ConfigValue<Integer> chunkRenderDistance();
    }

    public interface ConfigValue<T> {
        T getValue();
    }
}

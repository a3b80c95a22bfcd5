// Stand-in for the host mod (com.hbm): com.hbm.config.InteractionConfig, written from the addon's callers.
package com.hbm.config;

/** Interaction settings. */
public final class InteractionConfig {
    /** Whether recipe viewers hide secret recipes. */
    public static boolean recipeViewerHidesSecrets = true;

    private InteractionConfig() {
    }
}

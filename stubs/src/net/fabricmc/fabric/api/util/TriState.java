// Stand-in for Fabric: net.fabricmc.fabric.api.util.TriState, written from the addon's callers.
package net.fabricmc.fabric.api.util;

/** True, false, or left to the default. */
public enum TriState {
    /**
     * Constants only; Fabric's TriState also has methods such as get().
     */
    FALSE,
    DEFAULT,
    TRUE
}

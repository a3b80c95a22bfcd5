// Stand-in for the host mod (com.hbm): com.hbm.config.FalloutConfigJSON, written from the addon's callers.
package com.hbm.config;

public class FalloutConfigJSON {
    public static class FalloutEntry {
    }
    public static class WeightedState {
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.items.machine.CassetteItem, written from the addon's callers.
package com.hbm.items.machine;

public class CassetteItem {
    public static class SoundType {
    }
    public static class TrackType {
    }
}

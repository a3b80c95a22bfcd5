// Stand-in for the host mod (com.hbm): com.hbm.platform.Platform, written from the addon's callers.
package com.hbm.platform;

public class Platform {
    public static class DataMenu {
    }
}

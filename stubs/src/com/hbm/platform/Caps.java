// Stand-in for the host mod (com.hbm): com.hbm.platform.Caps, written from the addon's callers.
package com.hbm.platform;

public class Caps {
    public static class BlockRegistration {
    }
    public static class Registration {
    }
}

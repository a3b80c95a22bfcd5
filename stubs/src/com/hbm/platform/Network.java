// Stand-in for the host mod (com.hbm): com.hbm.platform.Network, written from the addon's callers.
package com.hbm.platform;

public class Network {
    public static class Registration {
    }
}

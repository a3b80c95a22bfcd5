// Stand-in for the host mod (com.hbm): com.hbm.client.InfoSystem, written from the addon's callers.
package com.hbm.client;

public class InfoSystem {
    public static class InfoEntry {
    }
}

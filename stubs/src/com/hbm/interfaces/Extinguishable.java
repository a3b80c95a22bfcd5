// Stand-in for the host mod (com.hbm): com.hbm.interfaces.Extinguishable, written from the addon's callers.
package com.hbm.interfaces;

public interface Extinguishable {
    public static class Agent {
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.hazard.HazardAssignment, written from the addon's callers.
package com.hbm.hazard;

public class HazardAssignment {
    public static class Entry {
    }
}

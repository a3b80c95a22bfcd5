// Stand-in for the host mod (com.hbm): com.hbm.hazard.HazardEntry, written from the addon's callers.
package com.hbm.hazard;

public class HazardEntry {
}

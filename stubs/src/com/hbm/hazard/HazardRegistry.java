// Stand-in for the host mod (com.hbm): com.hbm.hazard.HazardRegistry, written from the addon's callers.
package com.hbm.hazard;

public class HazardRegistry {
}

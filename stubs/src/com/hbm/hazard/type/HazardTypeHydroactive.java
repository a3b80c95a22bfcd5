// Stand-in for the host mod (com.hbm): com.hbm.hazard.type.HazardTypeHydroactive, written from the addon's callers.
package com.hbm.hazard.type;

public class HazardTypeHydroactive {
}

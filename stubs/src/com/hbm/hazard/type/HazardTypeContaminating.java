// Stand-in for the host mod (com.hbm): com.hbm.hazard.type.HazardTypeContaminating, written from the addon's callers.
package com.hbm.hazard.type;

public class HazardTypeContaminating {
}

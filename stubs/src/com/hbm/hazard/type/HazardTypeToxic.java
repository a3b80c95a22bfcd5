// Stand-in for the host mod (com.hbm): com.hbm.hazard.type.HazardTypeToxic, written from the addon's callers.
package com.hbm.hazard.type;

public class HazardTypeToxic {
}

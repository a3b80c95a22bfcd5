// Stand-in for the host mod (com.hbm): com.hbm.hazard.type.HazardTypeRadiation, written from the addon's callers.
package com.hbm.hazard.type;

public class HazardTypeRadiation {
}

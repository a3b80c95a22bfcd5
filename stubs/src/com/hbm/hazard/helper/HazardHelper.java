// Stand-in for the host mod (com.hbm): com.hbm.hazard.helper.HazardHelper, written from the addon's callers.
package com.hbm.hazard.helper;

public class HazardHelper {
}

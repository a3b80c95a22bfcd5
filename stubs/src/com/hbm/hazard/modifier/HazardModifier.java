// Stand-in for the host mod (com.hbm): com.hbm.hazard.modifier.HazardModifier, written from the addon's callers.
package com.hbm.hazard.modifier;

public class HazardModifier {
}

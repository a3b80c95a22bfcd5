// Stand-in for the host mod (com.hbm): com.hbm.hazard.type.HazardTypeDigamma, written from the addon's callers.
package com.hbm.hazard.type;

public class HazardTypeDigamma {
}

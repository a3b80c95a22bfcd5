// Stand-in for the host mod (com.hbm): com.hbm.hazard.type.HazardKind, written from the addon's callers.
package com.hbm.hazard.type;

public interface HazardKind {
}

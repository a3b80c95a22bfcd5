// Stand-in for the host mod (com.hbm): com.hbm.blockentity.GraphResident, written from the addon's callers.
package com.hbm.blockentity;

public interface GraphResident {
}

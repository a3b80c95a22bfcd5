// Stand-in for the host mod (com.hbm): com.hbm.api.tile.HeatHandler, written from the addon's callers.
package com.hbm.api.tile;

public interface HeatHandler {
}

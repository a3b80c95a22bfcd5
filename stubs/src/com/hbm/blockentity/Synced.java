// Stand-in for the host mod (com.hbm): com.hbm.blockentity.Synced, written from the addon's callers.
package com.hbm.blockentity;

public interface Synced {
}

// Stand-in for the host mod (com.hbm): com.hbm.blockentity.PersistentDrop, written from the addon's callers.
package com.hbm.blockentity;

public interface PersistentDrop {
}

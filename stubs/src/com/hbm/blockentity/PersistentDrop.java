// Stand-in for the host mod (com.hbm): com.hbm.blockentity.PersistentDrop, written from the addon's callers.
package com.hbm.blockentity;

import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;

/** A block entity whose state goes into its dropped item as components and comes back on placement. */
public interface PersistentDrop {
    void writePersistent(DataComponentMap.Builder components);

    void readPersistent(DataComponentGetter components);

    /** The saved keys that the item carries instead. */
    String[] persistentKeys();
}

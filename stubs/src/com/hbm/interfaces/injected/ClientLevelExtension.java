// Stand-in for the host mod (com.hbm): com.hbm.interfaces.injected.ClientLevelExtension, written from the addon's callers.
package com.hbm.interfaces.injected;

/** Injected into ClientLevel. */
public interface ClientLevelExtension {
    SectionGeometryIndex hbm$sectionGeometryIndex();

    /** The client's index of contextual section geometry. */
    interface SectionGeometryIndex {
        /** The appearance of the chunk column changed. */
        void appearance(int chunkX, int chunkZ);
    }
}

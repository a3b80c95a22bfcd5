// Stand-in for the host mod (com.hbm): com.hbm.blockentity.TransitionWatch, written from the addon's callers.
package com.hbm.blockentity;

public class TransitionWatch {
    public interface ChunkWatcher {
    }
    public interface Watcher {
    }
}

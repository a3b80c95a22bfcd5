// Stand-in for the host mod (com.hbm): com.hbm.interfaces.injected.TransitionHost, written from the addon's callers.
package com.hbm.interfaces.injected;

import com.hbm.blockentity.TransitionWatch;

/** Injected into ServerLevel: the level's transition watch. */
public interface TransitionHost {
    TransitionWatch hbm$transitions();
}

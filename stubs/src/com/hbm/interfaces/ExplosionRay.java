// Stand-in for the host mod (com.hbm): com.hbm.interfaces.ExplosionRay, written from the addon's callers.
package com.hbm.interfaces;

/** A large explosion's ray work, advanced a slice each tick within a time budget (ms). */
public interface ExplosionRay {
    void update(long budget);

    /** Whether all of the ray work is done. */
    boolean isComplete();
}

// Stand-in for the host mod (com.hbm): com.hbm.handler.CraneKey, written from the addon's callers.
package com.hbm.handler;

/** The control keys of the RBMK crane. */
public enum CraneKey {
    UP,
    DOWN,
    LEFT,
    RIGHT,
    LOAD
}

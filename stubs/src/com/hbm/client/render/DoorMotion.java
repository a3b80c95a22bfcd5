// Stand-in for the host mod (com.hbm): com.hbm.client.render.DoorMotion, written from the addon's callers.
package com.hbm.client.render;

/** Places a door's moving parts for its current state. */
public interface DoorMotion {
    void placeParts(DoorState state, DoorFrame frame);

    static float radians(double degrees) {
        return (float) Math.toRadians(degrees);
    }
}

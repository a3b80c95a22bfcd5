// Stand-in for the host mod (com.hbm): com.hbm.render.item.weapon.sedna.GunAnimationChannels, written from the addon's callers.
package com.hbm.render.item.weapon.sedna;

import java.util.ArrayList;
import java.util.List;

/** The animation bus channels a gun's rig reads. */
public final class GunAnimationChannels {
    private final List<Scalar> scalars = new ArrayList<>();

    /** The x component of the named bus. */
    public Scalar x(String bus) {
        return add(new Scalar(bus, 0));
    }

    /** The z component of the named bus. */
    public Scalar z(String bus) {
        return add(new Scalar(bus, 2));
    }

    /** Buses that are carried along without being read by the rig. */
    public void carries(String[] buses) {
    }

    private Scalar add(Scalar scalar) {
        scalars.add(scalar);
        return scalar;
    }

    /** One component of one bus. */
    public record Scalar(String bus, int component) {
    }
}

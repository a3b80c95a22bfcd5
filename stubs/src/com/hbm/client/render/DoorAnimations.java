// Stand-in for the host mod (com.hbm): com.hbm.client.render.DoorAnimations, written from the addon's callers.
package com.hbm.client.render;

import com.hbm.render.anim.BusAnimation;

import java.util.function.Supplier;

/** The opening and closing animations of a door. */
public record DoorAnimations(Supplier<BusAnimation> open, Supplier<BusAnimation> close) {
    public static DoorAnimations of(Supplier<BusAnimation> open, Supplier<BusAnimation> close) {
        return new DoorAnimations(open, close);
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.render.anim.AnimationSequence, written from the addon's callers.
package com.hbm.render.anim;

import java.util.ArrayList;
import java.util.List;

/** The keyframes of one animation bus. */
public class AnimationSequence {
    private final List<BusAnimationKeyframe> keyframes = new ArrayList<>();

    /** Moves to the value over the duration with linear easing. */
    public AnimationSequence to(double x, double y, double z, int duration) {
        return to(x, y, z, duration, BusAnimationKeyframe.IType.LINEAR);
    }

    public AnimationSequence to(double x, double y, double z, int duration, BusAnimationKeyframe.IType interpolation) {
        keyframes.add(new BusAnimationKeyframe(x, y, z, duration, interpolation));
        return this;
    }

    /** Sets the value at once. */
    public AnimationSequence jump(double x, double y, double z) {
        return to(x, y, z, 0);
    }
}

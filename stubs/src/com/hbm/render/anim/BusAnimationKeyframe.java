// Stand-in for the host mod (com.hbm): com.hbm.render.anim.BusAnimationKeyframe, written from the addon's callers.
package com.hbm.render.anim;

/** One keyframe: the value to reach, in how many milliseconds, and the easing. */
public record BusAnimationKeyframe(double x, double y, double z, int duration, IType interpolation) {
    public enum IType {
        LINEAR,
        SIN_UP,
        SIN_DOWN,
        SIN_FULL
    }
}

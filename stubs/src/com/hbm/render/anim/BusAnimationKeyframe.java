// Stand-in for the host mod (com.hbm): com.hbm.render.anim.BusAnimationKeyframe, written from the addon's callers.
package com.hbm.render.anim;

public class BusAnimationKeyframe {
    public static class IType {
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.render.anim.AnimationEnums, written from the addon's callers.
package com.hbm.render.anim;

public final class AnimationEnums {
    private AnimationEnums() {
    }

    /** The animation a gun plays. */
    public enum GunAnimation {
        EQUIP,
        CYCLE
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.render.anim.AnimationSequence, written from the addon's callers.
package com.hbm.render.anim;

public class AnimationSequence {
}

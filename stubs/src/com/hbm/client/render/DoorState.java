// Stand-in for the host mod (com.hbm): com.hbm.client.render.DoorState, written from the addon's callers.
package com.hbm.client.render;

import com.hbm.blockentity.door.DoorBlockEntity;
import com.hbm.render.anim.BusAnimation;

import org.jspecify.annotations.Nullable;

/** A door sampled at one partial tick, for rendering. */
public final class DoorState {
    /** 0 closed, 1 open, 2 closing, 3 opening. */
    public byte doorState;
    public @Nullable BusAnimation animation;
    public DoorRenderDefinition look;
    public int skinIndex;

    /** Reads the door's state and animation at the partial tick. */
    public void sample(DoorBlockEntity door, float partialTick) {
    }

    /** Places the parts with the door's motion. */
    public DoorFrame emit() {
        return new DoorFrame();
    }

    /** The value of the animation bus (component 0..2) now. */
    public double bus(String name, int component) {
        return 0D;
    }

    public float facingYaw() {
        return 0F;
    }
}

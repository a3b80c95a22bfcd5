// Stand-in for the host mod (com.hbm): com.hbm.render.anim.BusAnimation, written from the addon's callers.
package com.hbm.render.anim;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named animation buses played together. */
public class BusAnimation {
    private final Map<String, AnimationSequence> buses = new LinkedHashMap<>();

    public BusAnimation addBus(String name, AnimationSequence sequence) {
        buses.put(name, sequence);
        return this;
    }
}

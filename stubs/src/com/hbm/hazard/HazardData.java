// Stand-in for the host mod (com.hbm): com.hbm.hazard.HazardData, written from the addon's callers.
package com.hbm.hazard;

import com.hbm.hazard.type.HazardKind;

import java.util.ArrayList;
import java.util.List;

/**
 * The hazards assigned to an item or tag. Of several assignments that apply to one stack, the ones with the
 * higher priority come first; an assignment whose mutex bits were already taken is left out.
 */
public class HazardData {
    public final List<HazardEntry> entries = new ArrayList<>();
    public int priority;
    private int mutex;

    public HazardData addEntry(HazardEntry entry) {
        entries.add(entry);
        return this;
    }

    public HazardData addEntry(HazardKind type, double level) {
        return addEntry(new HazardEntry(type, level));
    }

    public int getMutex() {
        return mutex;
    }

    public HazardData setMutex(int mutex) {
        this.mutex = mutex;
        return this;
    }

    public HazardData setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.FlywheelResources, written from the addon's callers.
package com.hbm.client.render.flywheel;

import java.util.ArrayList;
import java.util.List;

/** Work to run once Flywheel has initialised its resources. */
public final class FlywheelResources {
    private static final List<Runnable> TASKS = new ArrayList<>();

    private FlywheelResources() {
    }

    public static void onInitialize(Runnable task) {
        TASKS.add(task);
    }
}

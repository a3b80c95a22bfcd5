// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.ItemVisuals, written from the addon's callers.
package com.hbm.client.render.flywheel;

public class ItemVisuals {
    public interface Factory {
    }
}

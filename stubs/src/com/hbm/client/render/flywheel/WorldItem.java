// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.WorldItem, written from the addon's callers.
package com.hbm.client.render.flywheel;

public class WorldItem {
}

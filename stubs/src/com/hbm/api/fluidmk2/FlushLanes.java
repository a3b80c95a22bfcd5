// Stand-in for the host mod (com.hbm): com.hbm.api.fluidmk2.FlushLanes, written from the addon's callers.
package com.hbm.api.fluidmk2;

public class FlushLanes {
}

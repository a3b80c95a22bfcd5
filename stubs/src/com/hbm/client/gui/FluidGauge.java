// Stand-in for the host mod (com.hbm): com.hbm.client.gui.FluidGauge, written from the addon's callers.
package com.hbm.client.gui;

public class FluidGauge {
}

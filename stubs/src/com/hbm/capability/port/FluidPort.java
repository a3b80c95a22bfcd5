// Stand-in for the host mod (com.hbm): com.hbm.capability.port.FluidPort, written from the addon's callers.
package com.hbm.capability.port;

public class FluidPort {
}

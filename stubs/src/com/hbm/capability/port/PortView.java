// Stand-in for the host mod (com.hbm): com.hbm.capability.port.PortView, written from the addon's callers.
package com.hbm.capability.port;

/** A view of some of a machine's storage, handed to a port domain (fluid, energy). */
public interface PortView {
}

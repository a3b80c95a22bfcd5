// Stand-in for the host mod (com.hbm): com.hbm.items.machine.FluidIdentifierData, written from the addon's callers.
package com.hbm.items.machine;

public class FluidIdentifierData {
}

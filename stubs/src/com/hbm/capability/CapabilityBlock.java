// Stand-in for the host mod (com.hbm): com.hbm.capability.CapabilityBlock, written from the addon's callers.
package com.hbm.capability;

public interface CapabilityBlock {
}

// Stand-in for the host mod (com.hbm): com.hbm.capability.PhysicalConnector, written from the addon's callers.
package com.hbm.capability;

public class PhysicalConnector {
}

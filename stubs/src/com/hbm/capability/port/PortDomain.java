// Stand-in for the host mod (com.hbm): com.hbm.capability.port.PortDomain, written from the addon's callers.
package com.hbm.capability.port;

public class PortDomain<T> {
}

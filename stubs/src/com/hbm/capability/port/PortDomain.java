// Stand-in for the host mod (com.hbm): com.hbm.capability.port.PortDomain, written from the addon's callers.
package com.hbm.capability.port;

/** A kind of port a machine can answer for at a cell and side. */
public final class PortDomain<D> {
    public static final PortDomain<PortView> FLUID = new PortDomain<>("fluid");

    private final String name;

    private PortDomain(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}

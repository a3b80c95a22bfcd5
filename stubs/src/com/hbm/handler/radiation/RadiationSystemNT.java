// Stand-in for the host mod (com.hbm): com.hbm.handler.radiation.RadiationSystemNT, written from the addon's callers.
package com.hbm.handler.radiation;

public class RadiationSystemNT {
}

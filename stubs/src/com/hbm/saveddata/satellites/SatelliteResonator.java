// Stand-in for the host mod (com.hbm): com.hbm.saveddata.satellites.SatelliteResonator, written from the addon's callers.
package com.hbm.saveddata.satellites;

public class SatelliteResonator {
}

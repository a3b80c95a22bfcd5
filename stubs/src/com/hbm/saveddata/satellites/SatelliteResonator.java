// Stand-in for the host mod (com.hbm): com.hbm.saveddata.satellites.SatelliteResonator, written from the addon's callers.
package com.hbm.saveddata.satellites;

import com.hbm.saveddata.SatelliteSavedData;

/** The resonator satellite (what the antimatter stabilizer links to). */
public class SatelliteResonator extends SatelliteSavedData.Satellite {
}

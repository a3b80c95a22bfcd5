// Stand-in for the host mod (com.hbm): com.hbm.saveddata.SatelliteSavedData, written from the addon's callers.
package com.hbm.saveddata;

public class SatelliteSavedData {
}

// Stand-in for the host mod (com.hbm): com.hbm.items.SatelliteFrequencyProvider, written from the addon's callers.
package com.hbm.items;

public class SatelliteFrequencyProvider {
}

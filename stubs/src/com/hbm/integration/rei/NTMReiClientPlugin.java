// Stand-in for the host mod (com.hbm): com.hbm.integration.rei.NTMReiClientPlugin, written from the addon's callers.
package com.hbm.integration.rei;

import me.shedaniel.rei.api.client.registry.screen.ExclusionZones;

/** The host's REI client plugin. Mixin target (registerExclusionZones). */
public class NTMReiClientPlugin {
    public void registerExclusionZones(ExclusionZones zones) {
    }
}

// Stand-in for Distant Horizons: com.seibel.distanthorizons.api.enums.rendering.EDhApiHeightFogMixMode, written from the addon's callers.
package com.seibel.distanthorizons.api.enums.rendering;

public enum EDhApiHeightFogMixMode {
    SPHERICAL,
    CYLINDRICAL
}

// Stand-in for Distant Horizons: com.seibel.distanthorizons.api.enums.rendering.EDhApiFogFalloff, written from the addon's callers.
package com.seibel.distanthorizons.api.enums.rendering;

public enum EDhApiFogFalloff {
    LINEAR,
    EXPONENTIAL,
    EXPONENTIAL_SQUARED
}

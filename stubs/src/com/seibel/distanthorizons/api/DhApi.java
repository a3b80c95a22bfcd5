// Stand-in for Distant Horizons: com.seibel.distanthorizons.api.DhApi, written from the addon's callers.
package com.seibel.distanthorizons.api;

public class DhApi {
    public static class Delayed {
    }
}

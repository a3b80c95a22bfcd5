// Stand-in for Distant Horizons: com.seibel.distanthorizons.api.objects.DhApiResult, written from the addon's callers.
package com.seibel.distanthorizons.api.objects;

public class DhApiResult<T> {
}

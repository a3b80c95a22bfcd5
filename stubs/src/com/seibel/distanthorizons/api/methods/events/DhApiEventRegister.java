// Stand-in for Distant Horizons: com.seibel.distanthorizons.api.methods.events.DhApiEventRegister, written from the addon's callers.
package com.seibel.distanthorizons.api.methods.events;

import com.seibel.distanthorizons.api.objects.DhApiResult;

/** Binds event handlers to DH events. */
public final class DhApiEventRegister {
    private DhApiEventRegister() {
    }

    public static <T> DhApiResult<Void> on(Class<T> eventType, T handler) {
        // Keeps no handler, unlike Distant Horizons.
        return DhApiResult.createSuccess();
    }
}

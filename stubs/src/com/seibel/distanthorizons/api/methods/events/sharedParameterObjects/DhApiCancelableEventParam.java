// Stand-in for Distant Horizons: com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiCancelableEventParam, written from the addon's callers.
package com.seibel.distanthorizons.api.methods.events.sharedParameterObjects;

/** An event's parameter, with a way to cancel the event. */
public class DhApiCancelableEventParam<T> {
    /**
     * No cancel method here, unlike Distant Horizons' class.
     */
    public final T value;

    public DhApiCancelableEventParam(T value) {
        this.value = value;
    }
}

// Stand-in for Distant Horizons: com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiBeforeFogRenderEvent, written from the addon's callers.
package com.seibel.distanthorizons.api.methods.events.abstractEvents;

import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiCancelableEventParam;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiMutableFogRenderParam;

/** Fired before DH draws its fog; the handler may change the fog. */
public abstract class DhApiBeforeFogRenderEvent {
    public abstract void beforeRender(DhApiCancelableEventParam<EventParam> event);

    public static class EventParam {
        private final DhApiMutableFogRenderParam fogRenderParam;

        public EventParam(DhApiMutableFogRenderParam fogRenderParam) {
            this.fogRenderParam = fogRenderParam;
        }

        public DhApiMutableFogRenderParam getFogRenderParam() {
            return fogRenderParam;
        }
    }
}

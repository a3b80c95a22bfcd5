// Stand-in for Distant Horizons: com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiMutableFogRenderParam, written from the addon's callers.
package com.seibel.distanthorizons.api.methods.events.sharedParameterObjects;

import com.seibel.distanthorizons.api.enums.rendering.EDhApiFogFalloff;
import com.seibel.distanthorizons.api.enums.rendering.EDhApiHeightFogMixMode;

import java.awt.Color;

/** The fog DH is about to draw, changeable by a handler. */
public class DhApiMutableFogRenderParam {
    /**
     * Each setter here has an empty body and drops its value; in Distant Horizons they change the
     * fog it draws.
     */
    public void setFogColor(Color color) {
    }

    public void setHeightFogMixingMode(EDhApiHeightFogMixMode mode) {
    }

    public void setFarFogFalloff(EDhApiFogFalloff falloff) {
    }

    public void setFarFogStartPercent(float percent) {
    }

    public void setFarFogEndPercent(float percent) {
    }

    public void setFarFogMinThickness(float thickness) {
    }

    public void setFarFogMaxThickness(float thickness) {
    }

    public void setFarFogDensity(float density) {
    }
}

/*
 * Adapts the far-terrain fog of the Distant Horizons API to the density and colour of this frame's
 * vanilla fog. install registers a single instance for the before-fog event and fails loudly if
 * registration is refused. On each event the listener either leaves the API's fog untouched or
 * overwrites it with exponential spherical fog.
 */
package com.cytavo.client.render;

import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.enums.rendering.EDhApiFogFalloff;
import com.seibel.distanthorizons.api.enums.rendering.EDhApiHeightFogMixMode;
import com.seibel.distanthorizons.api.methods.events.DhApiEventRegister;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiBeforeFogRenderEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiCancelableEventParam;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiMutableFogRenderParam;
import com.seibel.distanthorizons.api.objects.DhApiResult;

import java.awt.Color;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.fog.FogData;

public final class DistantHorizonsFog extends DhApiBeforeFogRenderEvent {
	public static void install() {
		DhApiResult<Void> result = DhApiEventRegister.on(DhApiBeforeFogRenderEvent.class,new DistantHorizonsFog());
		if (!result.success) throw new IllegalStateException(result.message);
	}
	@Override
	public void beforeRender(DhApiCancelableEventParam<EventParam> event) {
		if (!TerrainExpFog.fogEnabled) return;
		Minecraft mc = Minecraft.getInstance();
		FogData frame = mc.gameRenderer.gameRenderState().levelRenderState.cameraRenderState.fogData;
		// The cast goes through Object so it compiles. It only succeeds if FogData instances
		// implement TerrainFogPayload at runtime.
		TerrainFogPayload payload = (TerrainFogPayload)(Object)frame;
		float density = payload.cytavo$density();
		// Leaves the fog alone when the density is not positive or when bit 4 of the payload flags
		// is set.
		if (density <= 0 || (payload.cytavo$flags() & 4) != 0) return;
		DhApiMutableFogRenderParam fog = event.value.getFogRenderParam();
		fog.setFogColor(new Color(frame.color.x,frame.color.y,frame.color.z));
		fog.setHeightFogMixingMode(EDhApiHeightFogMixMode.SPHERICAL);
		fog.setFarFogFalloff(EDhApiFogFalloff.EXPONENTIAL);
		fog.setFarFogStartPercent(0);
		fog.setFarFogEndPercent(1);
		fog.setFarFogMinThickness(0);
		fog.setFarFogMaxThickness(1);
		// Scales the density by the render distance in blocks, for example 0.01 × 12 chunks × 16 =
		// 1.92.
		fog.setFarFogDensity(density * DhApi.Delayed.configs.graphics().chunkRenderDistance().getValue() * 16.0F);
	}
}

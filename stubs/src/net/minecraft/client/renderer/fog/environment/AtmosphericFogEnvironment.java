// Stand-in for Minecraft: net.minecraft.client.renderer.fog.environment.AtmosphericFogEnvironment, written from the addon's callers.
package net.minecraft.client.renderer.fog.environment;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;

public class AtmosphericFogEnvironment extends FogEnvironment {
    @Override
    public void setupFog(FogData fog, Camera camera, ClientLevel level, float renderDistance, DeltaTracker deltaTracker) {
    }

    @Override
    public boolean isApplicable(FogType fogType, Entity entity) {
        // False here; Minecraft returns true for the atmospheric fog type.
        return false;
    }
}

/*
 * Tracks, per client level, how long the player's eyes have been under open sky while dust is
 * present, and turns that into an intensity. The intensity pulls fog closer and drives the post
 * effects. tick advances a 0 to 30 exposure counter at most once per game tick, and intensity
 * scales the level's dust by that counter. applyFog reads intensity to shrink the fog ranges and
 * adds a warm, fire-based tint to the fog colour.
 */
package com.cytavo.client.render;

import com.hbm.handler.ImpactWorldHandler;
import com.hbm.util.GameTime;
import com.cytavo.client.CursedClientLevel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

public final class TomClientEffects {

    public static final class LevelState {
        /**
         * Starts at Long.MIN_VALUE so that the first tick after creation is never skipped as a
         * repeat.
         */
        private long lastTick = Long.MIN_VALUE;
        private int exposureTicks;
    }

    private TomClientEffects() {
    }

    public static void clear() {
        TomPostEffects.close();
    }

    public static void tick() {
        Minecraft client = Minecraft.getInstance();
        ClientLevel level = client.level;
        if (level == null || client.player == null || client.isPaused()) return;
        LevelState state = CursedClientLevel.of(level).cytavo$tom();
        if (GameTime.ticks() == state.lastTick) return;
        state.lastTick = GameTime.ticks();
        boolean exposed = ImpactWorldHandler.getDustForClient(level) > 0.0f
                && level.canSeeSky(BlockPos.containing(client.player.getEyePosition()));
        // The counter moves one step per tick toward 30 while exposed and toward 0 otherwise, so
        // the effect fades in or out over 30 ticks.
        state.exposureTicks = Mth.clamp(state.exposureTicks + (exposed ? 1 : -1), 0, 30);
    }

    public static int exposureTicks() {
        return CursedClientLevel.of(Minecraft.getInstance().level).cytavo$tom().exposureTicks;
    }

    public static float intensity() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return 0.0f;
        int exposure = CursedClientLevel.of(level).cytavo$tom().exposureTicks;
        // Dust is scaled by the exposure share: dust 0.5 with 15 exposure ticks gives 0.25.
        return ImpactWorldHandler.getDustForClient(level) * (exposure / 30.0f);
    }

    public static void applyFog(FogData fog, ClientLevel world, boolean ranges) {
        // The factor is 1 at zero intensity, which leaves the fog unchanged, and 0 at intensity 1,
        // where start shrinks to 0.25 and end to 0.5 of normal; the 0.1 power makes weak dust act
        // strongly, e.g. intensity 0.001 gives a factor near 0.5.
        float factor = (float) (1.0 - Math.pow(intensity(), 0.1));
        if (ranges) {
            float start = factor * 0.75f + 0.25f;
            float end = factor * 0.5f + 0.5f;
            fog.environmentalStart *= start;
            fog.environmentalEnd *= end;
            fog.renderDistanceStart *= start;
            fog.renderDistanceEnd *= end;
            fog.skyEnd *= end;
            fog.cloudEnd *= end;
            TerrainFogPayload payload = (TerrainFogPayload) fog;
            // Density is only raised, never lowered, and only when bit 0 of the payload flags is
            // set.
            if ((payload.cytavo$flags() & 1) != 0) {
                payload.cytavo$payload(Math.max((1.0f - factor) * 4.0f, payload.cytavo$density()), payload.cytavo$flags());
            }
        }
        // The fire tint fades as dust rises and is added on every call, whatever ranges is; fire 1
        // with no dust adds about 0.47 red, 0.27 green and 0.07 blue before clamping.
        double fire = (1.0f - ImpactWorldHandler.getDustForClient(world)) * ImpactWorldHandler.getFireForClient(world);
        fog.color.x = (float) Mth.clamp(fog.color.x + fire * 0.7 / 1.5, 0.0, 1.0);
        fog.color.y = (float) Mth.clamp(fog.color.y + fire * 0.4 / 1.5, 0.0, 1.0);
        fog.color.z = (float) Mth.clamp(fog.color.z + fire * 0.1 / 1.5, 0.0, 1.0);
    }
}

// Stand-in for the host mod (com.hbm): com.hbm.particle.helper.ExplosionCreator, written from the addon's callers.
package com.hbm.particle.helper;

import com.hbm.handler.threading.TargetPoint;
import com.hbm.packet.PacketWire;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;

/** Server-side explosion visuals, sent to the players around as effect payloads. */
public final class ExplosionCreator {
    private ExplosionCreator() {
    }

    /** Clientbound: an explosion visual of a kind at a point. */
    public record Effect(String kind, double x, double y, double z, float scale) implements CustomPacketPayload {
        public static final Type<Effect> TYPE = new Type<>(Identifier.parse("hbm:explosion_effect"));

        @Override
        public Type<Effect> type() {
            return TYPE;
        }
    }

    /** The small mushroom cloud of an RBMK meltdown. */
    public static void composeEffectRBMKMush(ServerLevel level, double x, double y, double z, float scale) {
        PacketWire.sendToAllAround(new Effect("rbmk_mush", x, y, z, scale), new TargetPoint(level, x, y, z, 350));
    }
}

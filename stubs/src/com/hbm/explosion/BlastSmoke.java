// Stand-in for the host mod (com.hbm): com.hbm.explosion.BlastSmoke, written from the addon's callers.
package com.hbm.explosion;

import com.hbm.handler.threading.TargetPoint;
import com.hbm.packet.PacketWire;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

/** Smoke, flame and shock effects of a blast, sent to the players around it. */
public final class BlastSmoke {
    private BlastSmoke() {
    }

    /** Clientbound: one smoke effect (kind: cloud, flame_ring, shock). */
    public record Effect(String kind, double x, double y, double z, int count, double strength) implements CustomPacketPayload {
        public static final Type<Effect> TYPE = new Type<>(Identifier.parse("hbm:blast_smoke"));

        @Override
        public Type<Effect> type() {
            return TYPE;
        }
    }

    public static void cloud(Level level, double x, double y, double z, int size) {
        send(level, new Effect("cloud", x, y, z, size, size));
    }

    public static void flameRing(Level level, double x, double y, double z, int count, double strength) {
        send(level, new Effect("flame_ring", x, y, z, count, strength));
    }

    public static void shock(Level level, double x, double y, double z, int count, int strength) {
        send(level, new Effect("shock", x, y, z, count, strength));
    }

    private static void send(Level level, Effect effect) {
        if (!level.isClientSide())
            PacketWire.sendToAllAround(effect, new TargetPoint(level, effect.x(), effect.y(), effect.z(), 250));
    }
}

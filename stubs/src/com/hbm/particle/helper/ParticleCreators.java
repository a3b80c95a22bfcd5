// Stand-in for the host mod (com.hbm): com.hbm.particle.helper.ParticleCreators, written from the addon's callers.
package com.hbm.particle.helper;

import com.hbm.handler.threading.TargetPoint;
import com.hbm.packet.PacketWire;
import com.hbm.particle.EffectKinds;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Server-side body effects on an entity, sent to the players around as effect payloads. */
public final class ParticleCreators {
    private ParticleCreators() {
    }

    /** Clientbound: a body effect (kind and variant) of an entity. */
    public record Effect(String kind, String variant, int entityId, int count) implements CustomPacketPayload {
        public static final Type<Effect> TYPE = new Type<>(Identifier.parse("hbm:body_effect"));

        @Override
        public Type<Effect> type() {
            return TYPE;
        }
    }

    public static void giblets(Level level, LivingEntity entity, EffectKinds.GibletType type, int count) {
        send(level, entity, new Effect("giblets", type.name(), entity.getId(), count));
    }

    public static void vomit(Level level, LivingEntity entity, EffectKinds.VomitMode mode, int count) {
        send(level, entity, new Effect("vomit", mode.name(), entity.getId(), count));
    }

    private static void send(Level level, LivingEntity entity, Effect effect) {
        if (!level.isClientSide())
            PacketWire.sendToAllAround(effect, new TargetPoint(level, entity.getX(), entity.getY(), entity.getZ(), 100));
    }
}

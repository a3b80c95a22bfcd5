// Stand-in for the host mod (com.hbm): com.hbm.items.weapon.sedna.factory.ConfettiUtil, written from the addon's callers.
package com.hbm.items.weapon.sedna.factory;

import com.hbm.handler.threading.TargetPoint;
import com.hbm.packet.PacketWire;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Death effects for those killed by weapons: gibs for explosions, ashes for fire. */
public final class ConfettiUtil {
    private ConfettiUtil() {
    }

    /** Clientbound: a body burst (kind: gib, ashes) at an entity. */
    public record Burst(String kind, int entityId, double x, double y, double z) implements CustomPacketPayload {
        public static final Type<Burst> TYPE = new Type<>(Identifier.parse("hbm:confetti"));

        @Override
        public Type<Burst> type() {
            return TYPE;
        }
    }

    /** Explosions gib, fire leaves ashes, anything else leaves the body as it is. */
    public static void decideConfetti(LivingEntity entity, DamageSource source) {
        if (source.is(DamageTypeTags.IS_EXPLOSION)) send(entity, "gib");
        else if (source.is(DamageTypeTags.IS_FIRE)) send(entity, "ashes");
    }

    public static void gib(ServerPlayer player) {
        send(player, "gib");
    }

    private static void send(LivingEntity entity, String kind) {
        if (entity.level().isClientSide()) return;
        PacketWire.sendToAllAround(new Burst(kind, entity.getId(), entity.getX(), entity.getY(), entity.getZ()),
                new TargetPoint(entity.level(), entity.getX(), entity.getY(), entity.getZ(), 100));
    }
}

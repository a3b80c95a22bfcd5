/*
 * Registers the elevator's network payloads with handlers run on the main thread. Three are action
 * payloads sent to the server, and two carry state and button feedback to clients. It also hooks
 * entity tracking, so a player who starts tracking a cabin is sent its current state at once.
 */
package com.cytavo.blockentity.machine.elevator;

import com.hbm.packet.PayloadHandlerThread;
import com.hbm.platform.Network;
import com.cytavo.entity.logic.ElevatorCabinEntity;
import com.cytavo.packet.ElevatorButtonFeedbackPayload;
import com.cytavo.packet.ElevatorCabinActionPayload;
import com.cytavo.packet.ElevatorFloorActionPayload;
import com.cytavo.packet.ElevatorRadioActionPayload;
import com.cytavo.packet.ElevatorStatePayload;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class ElevatorPackets {
    private ElevatorPackets() {}

    public static void register() {
        Network.serverbound.add(new Network.Registration<>(ElevatorCabinActionPayload.TYPE,
                ElevatorCabinActionPayload.STREAM_CODEC, ElevatorCabinActionPayload::handle, PayloadHandlerThread.MAIN));
        Network.serverbound.add(new Network.Registration<>(ElevatorFloorActionPayload.TYPE,
                ElevatorFloorActionPayload.STREAM_CODEC, ElevatorFloorActionPayload::handle, PayloadHandlerThread.MAIN));
        Network.serverbound.add(new Network.Registration<>(ElevatorRadioActionPayload.TYPE,
                ElevatorRadioActionPayload.STREAM_CODEC, ElevatorRadioActionPayload::handle, PayloadHandlerThread.MAIN));
        Network.clientbound.add(new Network.Registration<>(ElevatorStatePayload.TYPE,
                ElevatorStatePayload.STREAM_CODEC, ElevatorStatePayload::handle, PayloadHandlerThread.MAIN));
        Network.clientbound.add(new Network.Registration<>(ElevatorButtonFeedbackPayload.TYPE,
                ElevatorButtonFeedbackPayload.STREAM_CODEC, ElevatorButtonFeedbackPayload::handle,
                PayloadHandlerThread.MAIN));
        // Sync cabin state to players as soon as they start tracking the cabin
        BiConsumer<Entity, ServerPlayer> callback = (entity, player) -> {
            if (entity instanceof ElevatorCabinEntity cabin) ElevatorStatePayload.send(cabin, player);
        };
        // callback::accept adapts the BiConsumer to the event's listener type. Entities other than
        // cabins are ignored.
        EntityTrackingEvents.START_TRACKING.register(callback::accept);
    }
}

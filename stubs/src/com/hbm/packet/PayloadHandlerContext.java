// Stand-in for the host mod (com.hbm): com.hbm.packet.PayloadHandlerContext, written from the addon's callers.
package com.hbm.packet;

import net.minecraft.world.entity.player.Player;

/**
 * What a payload handler is told: the player of the receiving side's connection (serverbound: the sender;
 * clientbound: the receiving player, standing in for the client's own player).
 */
public final class PayloadHandlerContext {
    private final Player player;

    public PayloadHandlerContext(Player player) {
        this.player = player;
    }

    public Player player() {
        if (player == null) throw new IllegalStateException("no player on this connection");
        return player;
    }

    public Player playerOrNull() {
        return player;
    }
}

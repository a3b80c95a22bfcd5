// Stand-in for Minecraft: net.minecraft.network.protocol.common.custom.CustomPacketPayload, written from the addon's callers.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

/** A mod's network message; its type names it. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}

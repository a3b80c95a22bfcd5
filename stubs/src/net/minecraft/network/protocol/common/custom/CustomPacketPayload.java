// Stand-in for Minecraft: net.minecraft.network.protocol.common.custom.CustomPacketPayload, written from the addon's callers.
package net.minecraft.network.protocol.common.custom;

public class CustomPacketPayload {
    public static class Type<T> {
    }
}

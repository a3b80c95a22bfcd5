// Stand-in for Minecraft: net.minecraft.client.player.LocalPlayer, written from the addon's callers.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class LocalPlayer extends AbstractClientPlayer {
    protected LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }
}

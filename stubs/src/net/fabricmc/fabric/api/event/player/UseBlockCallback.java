// Stand-in for Fabric: net.fabricmc.fabric.api.event.player.UseBlockCallback, written from the addon's callers.
package net.fabricmc.fabric.api.event.player;

public class UseBlockCallback {
}

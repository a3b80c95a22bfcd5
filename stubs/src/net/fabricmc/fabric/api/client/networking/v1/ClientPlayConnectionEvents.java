// Stand-in for Fabric: net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents, written from the addon's callers.
package net.fabricmc.fabric.api.client.networking.v1;

public class ClientPlayConnectionEvents {
}

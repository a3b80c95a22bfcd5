// Stand-in for Fabric: net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents, written from the addon's callers.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

public class ClientTickEvents {
}

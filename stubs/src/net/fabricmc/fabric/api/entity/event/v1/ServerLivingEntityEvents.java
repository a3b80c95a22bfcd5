// Stand-in for Fabric: net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents, written from the addon's callers.
package net.fabricmc.fabric.api.entity.event.v1;

public class ServerLivingEntityEvents {
}

// Stand-in for Fabric: net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents, written from the addon's callers.
package net.fabricmc.fabric.api.networking.v1;

public class EntityTrackingEvents {
}

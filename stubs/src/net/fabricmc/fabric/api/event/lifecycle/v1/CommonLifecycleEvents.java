// Stand-in for Fabric: net.fabricmc.fabric.api.event.lifecycle.v1.CommonLifecycleEvents, written from the addon's callers.
package net.fabricmc.fabric.api.event.lifecycle.v1;

public class CommonLifecycleEvents {
}

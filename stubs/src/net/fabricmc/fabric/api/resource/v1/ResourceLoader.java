// Stand-in for Fabric: net.fabricmc.fabric.api.resource.v1.ResourceLoader, written from the addon's callers.
package net.fabricmc.fabric.api.resource.v1;

public class ResourceLoader {
}

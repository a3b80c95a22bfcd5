// Stand-in for Fabric: net.fabricmc.fabric.api.resource.v1.reloader.ResourceReloaderKeys, written from the addon's callers.
package net.fabricmc.fabric.api.resource.v1.reloader;

public class ResourceReloaderKeys {
    public static class Client {
    }
}

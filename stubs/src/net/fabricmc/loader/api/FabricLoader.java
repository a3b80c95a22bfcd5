// Stand-in for Fabric: net.fabricmc.loader.api.FabricLoader, written from the addon's callers.
package net.fabricmc.loader.api;

public class FabricLoader {
}

// Stand-in for Fabric: net.fabricmc.api.ClientModInitializer, written from the addon's callers.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
